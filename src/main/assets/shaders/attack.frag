// Projectile: the region's shape in the attack's colour, with a lighter core.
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
uniform MED vec2 u_center;
uniform MED float u_size;
uniform MED vec3 u_color;
uniform MED float u_color_a;

void main() {
	MED vec4 tex = texture2D(u_texture, v_texCoords);
	MED float d = length(gl_FragCoord.xy - u_center) / max(u_size, 0.0001);
	MED float core = (1.0 - smoothstep(0.0, 0.45, d)) * clamp(u_energy, 0.0, 1.0);
	MED vec3 col = mix(u_color, vec3(1.0, 1.0, 1.0), core * 0.6);
	gl_FragColor = vec4(col * tex.rgb, tex.a * u_color_a);
}
