// Energy fill of one cell: the region's shape in the team colour, filled from the centre out to
// the cell's energy share (u_energy = energy / area, so the fill radius is its square root).
// u_center and u_size are window pixels, compared with gl_FragCoord.
#ifdef GL_ES
#define MED mediump
precision mediump float;
#else
#define MED
#endif
varying MED vec4 v_color;
varying MED vec2 v_texCoords;
uniform sampler2D u_texture;
uniform MED float u_energy;
uniform MED float u_energy2;
uniform MED float u_cooldown;
uniform MED float u_shield;
uniform MED vec2 u_center;
uniform MED float u_size;
uniform MED vec3 u_color;
uniform MED float u_color_a;

void main() {
	MED vec4 tex = texture2D(u_texture, v_texCoords);
	MED float d = length(gl_FragCoord.xy - u_center) / max(u_size, 0.0001);
	MED float fill = sqrt(clamp(u_energy, 0.0, 1.0));
	MED float recent = sqrt(clamp(u_energy2, 0.0, 1.0));
	MED float inFill = 1.0 - smoothstep(fill - 0.03, fill, d);
	// Energy just lost (u_energy2 above u_energy) shows as a pale band outside the fill.
	MED float inRecent = (1.0 - smoothstep(recent - 0.03, recent, d)) * (1.0 - inFill);
	// Shield share: a light rim at the cell's edge.
	MED float rim = smoothstep(0.86, 0.94, d) * clamp(u_shield, 0.0, 1.0);
	MED vec3 col = u_color * (1.0 - 0.4 * clamp(u_cooldown, 0.0, 1.0));
	col = mix(col, vec3(1.0, 1.0, 1.0), max(inRecent * 0.6, rim * 0.7));
	MED float a = max(max(inFill * 0.85, inRecent * 0.4), rim * 0.8);
	gl_FragColor = vec4(col * tex.rgb, tex.a * u_color_a * a);
}
