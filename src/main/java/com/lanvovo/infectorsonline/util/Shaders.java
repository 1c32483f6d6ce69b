/*
 * Holds one lazily created instance that compiles five shader programs on first use and draws
 * textured quads through them on a caller's SpriteBatch. getInstance returns null until
 * startInstance has run. For each effect the caller uses the matching Begin method (which loads
 * the shader if absent and restarts the batch), then any number of draw calls, then the End
 * method, which puts the batch back on its default shader. Each draw uploads per-quad uniforms,
 * with positions and sizes divided by the shared static ratio, then flushes. dispose frees
 * whichever shaders and the shared ShapeRenderer were created.
 */
package com.lanvovo.infectorsonline.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class Shaders {
    /**
     * Divisor applied to every position and size sent to the shaders, but not to the quad
     * geometry: with ratio 2, x = 200 becomes u_center.x = 100 while the quad is still placed at
     * 200. A ratio of 0 makes these uniforms Infinity or NaN under float division.
     */
    private static float ratio;

    private static Shaders shaders;

    private ShaderProgram shaderAttack;
    private ShaderProgram shaderCell;
    private ShaderProgram shaderEnergies;
    private ShaderProgram shaderShield;
    private ShaderProgram shaderIAlpha;

    private ShapeRenderer shapeRenderer;

    /**
     * The instance is created only on the first call; later calls keep the existing instance and
     * its loaded shaders and only replace the ratio.
     */
    public static void startInstance(float ratio) {
        if (shaders == null) {
            shaders = new Shaders();
        }
        setRatio(ratio);
    }

    public static void setRatio(float ratio) {
        Shaders.ratio = ratio;
    }

    public static Shaders getInstance() {
        return shaders;
    }

    private Shaders() {
    }

    /**
     * Needs the batch to be between begin and end, because SpriteBatch.end throws otherwise. The
     * end/begin pair flushes sprites queued earlier so they render with the batch's shader before
     * the attack shader is applied.
     */
    public void drawAttackBegin(SpriteBatch spriteBatch) {
        if (shaderAttack == null) {
            loadAttackShader();
        }

        spriteBatch.end();
        spriteBatch.begin();
    }

    /**
     * On a failed compile, retries once with that exact precision statement removed from the
     * fragment source; any other spelling stays. The field keeps the program even if the retry
     * also fails, so later Begin calls do not reload it, and the draw method's isCompiled check
     * just logs and skips.
     */
    private void loadAttackShader() {
        final String vertex = Gdx.files.internal("shaders/attack.vert").readString();
        final String fragment = Gdx.files.internal("shaders/attack.frag").readString();
        // This flag is static in ShaderProgram, so it also relaxes uniform lookups for every other
        // program, and an unknown uniform name is ignored instead of throwing.
        ShaderProgram.pedantic = false;
        shaderAttack = new ShaderProgram(vertex, fragment);
        if (!shaderAttack.isCompiled()) {
            System.err.println(shaderAttack.getLog());
            final String nfragment=fragment.replace("precision mediump float;","");
            shaderAttack.dispose();
            shaderAttack = new ShaderProgram(vertex, nfragment);
            if (!shaderAttack.isCompiled()) {
                System.err.println(shaderAttack.getLog());
            } else {
                if (shaderAttack.getLog().length() != 0) Gdx.app.log("shadder", shaderAttack.getLog());
            }
        } else {
            if (shaderAttack.getLog().length() != 0) Gdx.app.log("shadder", shaderAttack.getLog());
        }
        // The sampler unit is set once here; the value stays with the program, so draw calls never
        // set it again.
        shaderAttack.begin();
        shaderAttack.setUniformi("u_texture", 0);
        shaderAttack.end();
    }

    /**
     * Must follow drawAttackBegin, otherwise shaderAttack is still null and isCompiled throws.
     * Draws a square of side 2 * size centred on (x, y): x = 50, y = 80, size = 10 gives a 20 x 20
     * quad from (40, 70).
     */
    public void drawAttack(SpriteBatch spriteBatch, TextureRegion tr, Color color, float energy, float x, float y, float size) {
        if (!shaderAttack.isCompiled()) {
            System.err.println(shaderAttack.getLog());
            return;
        }

        // Uniforms can only be set while the program is bound, hence the begin/end around them.
        shaderAttack.begin();
        shaderAttack.setUniformf("u_energy", energy);
        shaderAttack.setUniformf("u_center", x / ratio, y / ratio);
        shaderAttack.setUniformf("u_size", size / ratio);
        shaderAttack.setUniformf("u_color", color.r, color.g, color.b);
        shaderAttack.setUniformf("u_color_a", color.a);
        shaderAttack.end();

        spriteBatch.setShader(shaderAttack);
        spriteBatch.draw(tr, x - size, y - size, size * 2, size * 2);
        // Flushing renders this quad now, while its uniforms are current; otherwise the next call
        // would overwrite them before the batch submits the quad.
        spriteBatch.flush();

    }

    /**
     * Only restores the default shader; the batch keeps drawing.
     */
    public void drawAttackEnd(SpriteBatch spriteBatch) {
        spriteBatch.setShader(null);
    }

    /**
     * Same load-then-restart sequence as drawAttackBegin, for the cell shader.
     */
    public void drawCellBegin(SpriteBatch spriteBatch) {
        if (shaderCell == null) {
            loadCellShader();
        }

        spriteBatch.end();
        spriteBatch.begin();
    }

    /**
     * Same compile, single retry and sampler setup as loadAttackShader, reading the cell sources.
     */
    private void loadCellShader() {
        final String vertex = Gdx.files.internal("shaders/cell.vert").readString();
        final String fragment = Gdx.files.internal("shaders/cell.frag").readString();
        ShaderProgram.pedantic = false;
        shaderCell = new ShaderProgram(vertex, fragment);
        if (!shaderCell.isCompiled()) {
            System.err.println(shaderCell.getLog());
            final String nfragment=fragment.replace("precision mediump float;","");
            shaderCell.dispose();
            shaderCell = new ShaderProgram(vertex, nfragment);
            if (!shaderCell.isCompiled()) {
                System.err.println(shaderCell.getLog());
            } else {
                if (shaderCell.getLog().length() != 0) Gdx.app.log("shadder", shaderCell.getLog());
            }
        } else {
            if (shaderCell.getLog().length() != 0) Gdx.app.log("shadder", shaderCell.getLog());
        }
        shaderCell.begin();
        shaderCell.setUniformi("u_texture", 0);
        shaderCell.end();
    }

    /**
     * Same contract as drawAttack; energy2 and cooldown feed u_energy2 and u_cooldown.
     */
    public void drawCell(SpriteBatch spriteBatch, Texture texture, Color color, float energy, float energy2, float cooldown, float x, float y, float size) {
        // Throws if drawCellBegin has not loaded the shader first.
        if (!shaderCell.isCompiled()) {
            System.err.println(shaderCell.getLog());
            return;
        }

        shaderCell.begin();
        shaderCell.setUniformf("u_energy", energy);
        shaderCell.setUniformf("u_energy2", energy2);
        shaderCell.setUniformf("u_cooldown", cooldown);
        shaderCell.setUniformf("u_center", x / ratio, y / ratio);
        shaderCell.setUniformf("u_size", size / ratio);
        shaderCell.setUniformf("u_color", color.r, color.g, color.b);
        shaderCell.setUniformf("u_color_a", color.a);
        shaderCell.end();

        spriteBatch.setShader(shaderCell);
        spriteBatch.draw(texture, x - size, y - size, size * 2, size * 2);
        spriteBatch.flush();
    }

    /**
     * Leaves the batch running with its default shader.
     */
    public void drawCellEnd(SpriteBatch spriteBatch) {
        spriteBatch.setShader(null);
    }

    /**
     * Same sequence as drawAttackBegin, for the energies shader.
     */
    public void drawEnergiesBegin(SpriteBatch spriteBatch) {
        if (shaderEnergies == null) {
            loadEnergiesShader();
        }

        spriteBatch.end();
        spriteBatch.begin();
    }

    /**
     * Same compile, single retry and sampler setup as loadAttackShader, reading the energies
     * sources.
     */
    private void loadEnergiesShader() {
        final String vertex = Gdx.files.internal("shaders/energies.vert").readString();
        final String fragment = Gdx.files.internal("shaders/energies.frag").readString();
        ShaderProgram.pedantic = false;
        shaderEnergies = new ShaderProgram(vertex, fragment);
        if (!shaderEnergies.isCompiled()) {
            System.err.println(shaderEnergies.getLog());
            final String nfragment=fragment.replace("precision mediump float;","");
            shaderEnergies.dispose();
            shaderEnergies = new ShaderProgram(vertex, nfragment);
            if (!shaderEnergies.isCompiled()) {
                System.err.println(shaderEnergies.getLog());
            } else {
                if (shaderEnergies.getLog().length() != 0) Gdx.app.log("shadder", shaderEnergies.getLog());
            }
        } else {
            if (shaderEnergies.getLog().length() != 0) Gdx.app.log("shadder", shaderEnergies.getLog());
        }
        shaderEnergies.begin();
        shaderEnergies.setUniformi("u_texture", 0);
        shaderEnergies.end();
    }

    /**
     * Same contract as drawAttack, with shield going to u_shield.
     */
    public void drawEnergies(SpriteBatch spriteBatch, TextureRegion tr, Color color, float energy, float energy2, float cooldown, float shield, float x, float y, float size) {
        // Throws if drawEnergiesBegin has not run first.
        if (!shaderEnergies.isCompiled()) {
            System.err.println(shaderEnergies.getLog());
            return;
        }

        shaderEnergies.begin();
        shaderEnergies.setUniformf("u_energy", energy);
        shaderEnergies.setUniformf("u_energy2", energy2);
        shaderEnergies.setUniformf("u_cooldown", cooldown);
        shaderEnergies.setUniformf("u_shield", shield);
        shaderEnergies.setUniformf("u_center", x / ratio, y / ratio);
        shaderEnergies.setUniformf("u_size", size / ratio);
        shaderEnergies.setUniformf("u_color", color.r, color.g, color.b);
        shaderEnergies.setUniformf("u_color_a", color.a);
        shaderEnergies.end();

        spriteBatch.setShader(shaderEnergies);
        spriteBatch.draw(tr, x - size, y - size, size * 2, size * 2);
        spriteBatch.flush();

    }

    public void drawEnergiesEnd(SpriteBatch spriteBatch) {
        spriteBatch.setShader(null);
    }

    /**
     * Same sequence as drawAttackBegin, for the shield shader.
     */
    public void drawShieldBegin(SpriteBatch spriteBatch) {
        if (shaderShield == null) {
            loadShieldShader();
        }

        spriteBatch.end();
        spriteBatch.begin();
    }

    /**
     * Same compile, single retry and sampler setup as loadAttackShader, reading the shield
     * sources.
     */
    private void loadShieldShader() {
        final String vertex = Gdx.files.internal("shaders/shield.vert").readString();
        final String fragment = Gdx.files.internal("shaders/shield.frag").readString();
        ShaderProgram.pedantic = false;
        shaderShield = new ShaderProgram(vertex, fragment);
        if (!shaderShield.isCompiled()) {
            System.err.println(shaderShield.getLog());
            final String nfragment=fragment.replace("precision mediump float;","");
            shaderShield.dispose();
            shaderShield = new ShaderProgram(vertex, nfragment);
            if (!shaderShield.isCompiled()) {
                System.err.println(shaderShield.getLog());
            } else {
                if (shaderShield.getLog().length() != 0) Gdx.app.log("shadder", shaderShield.getLog());
            }
        } else {
            if (shaderShield.getLog().length() != 0) Gdx.app.log("shadder", shaderShield.getLog());
        }
        shaderShield.begin();
        shaderShield.setUniformi("u_texture", 0);
        shaderShield.end();
    }

    /**
     * The quad is centred on (x, y); (x2, y2) only reaches the shader as u_collid, scaled by ratio
     * like the centre. It throws if drawShieldBegin has not run.
     */
    public void drawShield(SpriteBatch spriteBatch, Texture texture, Color color, float energy, float x, float y, float size, float x2, float y2) {
        if (!shaderShield.isCompiled()) {
            System.err.println(shaderShield.getLog());
            return;
        }

        shaderShield.begin();
        shaderShield.setUniformf("u_energy", energy);
        shaderShield.setUniformf("u_center", x / ratio, y / ratio);
        shaderShield.setUniformf("u_collid", x2 / ratio, y2 / ratio);
        shaderShield.setUniformf("u_size", size / ratio);
        shaderShield.setUniformf("u_color", color.r, color.g, color.b);
        shaderShield.setUniformf("u_color_a", color.a);
        shaderShield.end();

        spriteBatch.setShader(shaderShield);
        spriteBatch.draw(texture, x - size, y - size, size * 2, size * 2);
        spriteBatch.flush();
    }

    public void drawShieldEnd(SpriteBatch spriteBatch) {
        spriteBatch.setShader(null);
    }

    /**
     * Same sequence as drawAttackBegin, for the invertAlpha shader.
     */
    public void drawIAlphaBegin(SpriteBatch spriteBatch) {
        if (shaderIAlpha == null) {
            loadIAlphaShader();
        }

        spriteBatch.end();
        spriteBatch.begin();
    }

    /**
     * Same compile, single retry and sampler setup as loadAttackShader, reading the invertAlpha
     * sources.
     */
    private void loadIAlphaShader() {
        final String vertex = Gdx.files.internal("shaders/invertAlpha.vert").readString();
        final String fragment = Gdx.files.internal("shaders/invertAlpha.frag").readString();
        ShaderProgram.pedantic = false;
        shaderIAlpha = new ShaderProgram(vertex, fragment);
        if (!shaderIAlpha.isCompiled()) {
            System.err.println(shaderIAlpha.getLog());
            final String nfragment=fragment.replace("precision mediump float;","");
            shaderIAlpha.dispose();
            shaderIAlpha = new ShaderProgram(vertex, nfragment);
            if (!shaderIAlpha.isCompiled()) {
                System.err.println(shaderIAlpha.getLog());
            } else {
                if (shaderIAlpha.getLog().length() != 0) Gdx.app.log("shadder", shaderIAlpha.getLog());
            }
        } else {
            if (shaderIAlpha.getLog().length() != 0) Gdx.app.log("shadder", shaderIAlpha.getLog());
        }
        shaderIAlpha.begin();
        shaderIAlpha.setUniformi("u_texture", 0);
        shaderIAlpha.end();
    }

    /**
     * Sets no per-draw uniforms and does not use ratio. It takes a corner position and
     * width/height instead of a centre and size.
     */
    public void drawIAlpha(SpriteBatch spriteBatch, Texture texture, float x, float y, float width, float height) {
        if (!shaderIAlpha.isCompiled()) {
            System.err.println(shaderIAlpha.getLog());
            return;
        }

        spriteBatch.setShader(shaderIAlpha);
        // Samples the whole texture (0, 0 to its full pixel size) into the target rectangle, with
        // flipY true so the image is mirrored vertically, and flipX false.
        spriteBatch.draw(texture, x, y, width, height, 0, 0, texture.getWidth(), texture.getHeight(), false, true);
        spriteBatch.flush();

    }

    public void drawIAlphaEnd(SpriteBatch spriteBatch) {
        spriteBatch.setShader(null);
    }

    /**
     * The renderer is built once, and the projection is copied from the batch passed on that first
     * call only. Later calls ignore their batch argument and any later change to its matrix.
     */
    public ShapeRenderer getShapeRenderer(SpriteBatch spriteBatch) {
        if (shapeRenderer == null) {
            shapeRenderer = new ShapeRenderer();
            shapeRenderer.setProjectionMatrix(spriteBatch.getProjectionMatrix());
        }

        return shapeRenderer;
    }

    /**
     * Fields keep their references after disposal, so later Begin calls find them non-null and do
     * not load the shaders again.
     */
    public void dispose(){
        if(shaderAttack!=null)shaderAttack.dispose();
        if(shaderCell!=null)shaderCell.dispose();
        if(shaderEnergies!=null)shaderEnergies.dispose();
        if(shaderShield!=null)shaderShield.dispose();
        if(shaderIAlpha!=null)shaderIAlpha.dispose();
        if(shapeRenderer!=null)shapeRenderer.dispose();
    }
}
