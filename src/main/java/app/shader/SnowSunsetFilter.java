/*
 * Shader filter that lays five scrolling layers of cellular-noise snow dots, plus a constant
 * blue-tinted lift, over the input image. Each layer samples cellular2x2 at its own scale and
 * drift speed and keeps only points very close to a feature point. Each is weighted by a fade term
 * built from A = x - 0.3y clamped to 0..1. The layers are summed and added to the sampled input
 * colour.
 */
package app.shader;

/**
 * cellular2x2 is 2 by 2 cellular noise that returns only the squared distance to the nearest of
 * four jittered feature points. Cell ids are taken mod 289 and hashed twice through permute, (34x
 * + 1)x mod 289. The hash sets each point's offset to mod(p, 7) / 7 + 1/14 on x and mod(floor(p /
 * 7), 7) / 7 + 1/14 on y, scaled by jitter 0.8. Only the cell and its +1 neighbours on each axis
 * are checked, with the fractional position shifted by -0.5 or -1.5.
 */
public class SnowSunsetFilter extends ShaderFilter{
    /**
     * In mainImage, uv is the pixel position divided by resolution, with x then scaled by width /
     * height, so a 1080 by 1920 canvas gives x up to 0.5625. GA drifts by -1.8 * time on x and 0.9
     * * time on y. Each layer takes a share of it (0.1, 0.2, 0.4, 0.6 and 1.0) and scales by 8, 6,
     * 4, 3 and 1.2, so the finer layers move slower on screen.
     */
    public SnowSunsetFilter() {
        // Each layer turns distance into 1 - d and passes it through smoothstep from 0.998, 0.995,
        // 0.99, 0.98 and 0.98 up to 1. That keeps squared distances under 0.002 up to 0.02, so
        // later layers draw wider dots. Layer weights fall 1.0, 0.85, 0.65, 0.4 and 0.25, each
        // times its fade, which is 1 - A except 1 - 0.8A for the second layer and 1 - 0.6A for the
        // third. The sum plus 0.15 becomes (0.9, 1.0, 1.1) times that value and is added to the
        // input, so a dot-free area still gains 0.135, 0.15 and 0.165.
        super(
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "void main() {\n"
                        + "gl_Position = aPosition;\n"
                        + "textureCoordinate = aTextureCoord.xy;\n"
                        + "}\n",
                "precision highp float;\n" +
                        "uniform sampler2D inputTexture; //纹理图片\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform vec3 resolution; //画布分辨率\n" +
                        "uniform float time; //时间全局变量，动态改变\n" +
                        "uniform sampler2D  uTexture1;\n" +
                        "#define dir 2    // define direction 0,1,2,3  up/down/left/right\n" +
                        "\n" +
                        "vec2 mod289(vec2 x) {\n" +
                        "  return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                        "}\n" +
                        "vec3 mod289(vec3 x) {\n" +
                        "  return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                        "}\n" +
                        "vec4 mod289(vec4 x) {\n" +
                        "  return x - floor(x * (1.0 / 289.0)) * 289.0;\n" +
                        "}\n" +
                        "vec3 permute(vec3 x) {\n" +
                        "  return mod289(((x*34.0)+1.0)*x);\n" +
                        "}\n" +
                        "vec4 permute(vec4 x) {\n" +
                        "  return mod((34.0 * x + 1.0) * x, 289.0);\n" +
                        "}\n" +
                        "vec4 taylorInvSqrt(vec4 r)\n" +
                        "{\n" +
                        "  return 1.79284291400159 - 0.85373472095314 * r;\n" +
                        "}\n" +
                        "float cellular2x2(vec2 P)\n" +
                        "{\n" +
                        "#define K 0.142857142857 // 1/7\n" +
                        "#define K2 0.0714285714285 // K/2\n" +
                        "#define jitter 0.8 // jitter 1.0 makes F1 wrong more often\n" +
                        "vec2 Pi = mod(floor(P), 289.0);\n" +
                        "vec2 Pf = fract(P);\n" +
                        "vec4 Pfx = Pf.x + vec4(-0.5, -1.5, -0.5, -1.5);\n" +
                        "vec4 Pfy = Pf.y + vec4(-0.5, -0.5, -1.5, -1.5);\n" +
                        "vec4 p = permute(Pi.x + vec4(0.0, 1.0, 0.0, 1.0));\n" +
                        "p = permute(p + Pi.y + vec4(0.0, 0.0, 1.0, 1.0));\n" +
                        "vec4 ox = mod(p, 7.0)*K+K2;\n" +
                        "vec4 oy = mod(floor(p*K),7.0)*K+K2;\n" +
                        "vec4 dx = Pfx + jitter*ox;\n" +
                        "vec4 dy = Pfy + jitter*oy;\n" +
                        "vec4 d = dx * dx + dy * dy; // d11, d12, d21 and d22, squared\n" +
                        "// Sort out the two smallest distances\n" +
                        "// Cheat and pick only F1\n" +
                        "d.xy = min(d.xy, d.zw);\n" +
                        "d.x = min(d.x, d.y);\n" +
                        "return d.x; // F1 duplicated, F2 not computed\n" +
                        "}\n" +
                        "\n" +
                        "float fbm(vec2 p) {\n" +
                        "    float f = 0.0;\n" +
                        "    float w = 0.5;\n" +
                        "    for (int i = 0; i < 5; i ++) {\n" +
                        "f += w ;\n" +
                        "p *= 2.;\n" +
                        "w *= 0.5;\n" +
                        "    }\n" +
                        "    return f;\n" +
                        "}\n" +
                        "\n" +
                        "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                        "{\n" +
                        "float speed=1.0;\n" +
                        "vec2 uv = fragCoord.xy / resolution.xy;\n" +
                        "uv.x*=(resolution.x/resolution.y);\n" +
                        "vec2 suncent=vec2(0.3,0.9);\n" +
                        "float suns=(1.0-distance(uv,suncent));\n" +
                        "suns=clamp(0.2+suns,0.0,1.0);\n" +
                        "float sunsh=smoothstep(0.85,0.95,suns);\n" +
                        "vec4 texColor = texture2D(inputTexture, textureCoordinate);\n" +
                        "                            vec3 color = texColor.rgb;\n" +
                        "float slope;\n" +
                        "slope=0.8+uv.x-(uv.y*2.3);\n" +
                        "slope=1.0-smoothstep(0.55,0.0,slope);\n" +
                        "\n" +
                        "float noise=abs(fbm(uv*1.5));\n" +
                        "slope=(noise*0.2)+(slope-((1.0-noise)*slope*0.1))*0.6;\n" +
                        "slope=clamp(slope,0.0,1.0);\n" +
                        "vec2 GA = vec2(0.0);\n" +
                        "GA.x-=time*1.8;\n" +
                        "GA.y+=time*0.9;\n" +
                        "GA*=speed;\n" +
                        "float F1=0.0,F2=0.0,F3=0.0,F4=0.0,F5=0.0,N1=0.0,N2=0.0,N3=0.0,N4=0.0,N5=0.0;\n" +
                        "float A=0.0,A1=0.0,A2=0.0,A3=0.0,A4=0.0,A5=0.0;\n" +
                        "// Attentuation\n" +
                        "A = (uv.x-(uv.y*0.3));\n" +
                        "A = clamp(A,0.0,1.0);\n" +
                        "// Snow layers, somewhat like an fbm with worley layers.\n" +
                        "F1 = 1.0-cellular2x2((uv+(GA*0.1))*8.0);\n" +
                        "A1 = 1.0-(A*1.0);\n" +
                        "N1 = smoothstep(0.998,1.0,F1)*1.0*A1;\n" +
                        "F2 = 1.0-cellular2x2((uv+(GA*0.2))*6.0);\n" +
                        "A2 = 1.0-(A*0.8);\n" +
                        "N2 = smoothstep(0.995,1.0,F2)*0.85*A2;\n" +
                        "F3 = 1.0-cellular2x2((uv+(GA*0.4))*4.0);\n" +
                        "A3 = 1.0-(A*0.6);\n" +
                        "N3 = smoothstep(0.99,1.0,F3)*0.65*A3;\n" +
                        "F4 = 1.0-cellular2x2((uv+(GA*0.6))*3.0);\n" +
                        "A4 = 1.0-(A*1.0);\n" +
                        "N4 = smoothstep(0.98,1.0,F4)*0.4*A4;\n" +
                        "F5 = 1.0-cellular2x2((uv+(GA))*1.2);\n" +
                        "A5 = 1.0-(A*1.0);\n" +
                        "N5 = smoothstep(0.98,1.0,F5)*0.25*A5;\n" +
                        "float Snowout=N5+N4+N3+N2+N1;\n" +
                        "Snowout = 0.15+N1+N2+N3+N4+N5;\n" +
                        "vec4 finalColor = vec4(Snowout*0.9, Snowout, Snowout*1.1, 1.0);\n" +
                        "                fragColor=(vec4(color,1.0 ) + finalColor);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "mainImage(gl_FragColor, textureCoordinate * resolution.xy);\n" +
                        "}"
        );
    }
}
