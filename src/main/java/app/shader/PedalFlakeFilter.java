/*
 * Shader filter that adds animated, rotating snowflake shapes on top of the input image. The
 * fragment stage centres the pixel position, scales it by canvas width, scrolls it with time and
 * splits it into moving Voronoi cells. Each cell's nearest feature point becomes a flake centre,
 * and values derived from the cell id pick the flake's size, petal count, spin speed and ring
 * count. The flake colour, white petals and rings over a black background, is added to the sampled
 * input colour.
 */
package app.shader;

import android.content.Context;

/**
 * hash reads two channels of uTexture1 at (cell + 0.5) / 200 with a -100 level bias, so each
 * integer cell gets a fixed pair of values from that texture. voronoi first searches the 3 by 3
 * neighbouring cells for the nearest feature point. That point's offset inside its cell swings
 * between 0.1 and 0.9 as 0.5 + 0.4 * sin(time * 0.5 + 2π * hash). A second 5 by 5 pass around that
 * cell measures distances to the bisectors with the other points, skipping the nearest point
 * itself through the 0.000001 test.
 */
public class PedalFlakeFilter extends ShaderFilter {
    /**
     * sin01 maps a sine to 0..1 and drives each per-flake choice from the cell id. Size runs from
     * 0.1 to 0.2 in cell units. Petal count is floor(mix(5, 9, s)), so s = 0.5 gives 7. Spin speed
     * is up to π/2 radians per unit of time in either direction. Petals come from sin01(angle *
     * count) raised to the 4th power, which narrows the bright lobes. Where hash(cpid).x is under
     * 0.5, the petal value is inverted, which flips whether the rings bend inward or outward.
     */
    public PedalFlakeFilter(Context context) {
        // Rings follow sin01(warpdist / (0.8 * size) * 2π * rings - π/2), which is 0 at the
        // centre; with size 0.15 and 2 rings, the peaks fall at warpdist 0.03 and 0.09. Beyond 0.8
        // * size from the centre, the colour fades back to the background and reaches it fully at
        // size. zoom 0.08 gives 12.5 cells across the canvas width. fallspeed moves the pattern by
        // 0.04 and 0.05 width units per unit of time. The sampled input colour and the flake
        // colour are simply added.
        super(
                context,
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
                        "vec3 bg = vec3(0.6, 0.8, 1.0);\n" +
                        "vec3 white = vec3(1.0, 1.0, 1.0);\n" +
                        "float zoom = 0.08;\n" +
                        "vec2 fallspeed = vec2(0.04,0.05);\n" +
                        "float pi = 3.141592653;\n" +
                        "#define ANIMATE\n" +
                        "float animbias = 0.5;\n" +
                        "float animscale = 0.4;\n" +
                        "\n" +
                        "vec2 hash( vec2 p )\n" +
                        "{\n" +
                        "\treturn texture2D( uTexture1, (p+0.5)/200.0, -100.0 ).xy;\n" +
                        "\t// this no longer works reliably due to a bug in some WebGL impls\n" +
                        "//    p = vec2( dot(p,vec2(127.1,311.7)), dot(p,vec2(269.5,183.3)) );\n" +
                        "//\treturn fract(sin(p)*43758.5453);\n" +
                        "}\n" +
                        "vec3 voronoi( in vec2 x, out vec2 cpId )\n" +
                        "{\n" +
                        "    vec2 n = floor(x);\n" +
                        "    vec2 f = fract(x);\n" +
                        "    //----------------------------------\n" +
                        "    // first pass: regular voronoi\n" +
                        "    //----------------------------------\n" +
                        "\tvec2 mg, mr;\n" +
                        "    float md = 8.0;\n" +
                        "    for( int j=-1; j<=1; j++ )\n" +
                        "    for( int i=-1; i<=1; i++ )\n" +
                        "    {\n" +
                        "        vec2 g = vec2(float(i),float(j));\n" +
                        "\t\tvec2 o = hash( n + g );\n" +
                        "\t\t#ifdef ANIMATE\n" +
                        "        o = animbias + animscale*sin( time*0.5 + 6.2831*o );\n" +
                        "        #endif\n" +
                        "        vec2 r = g + o - f;\n" +
                        "        float d = dot(r,r);\n" +
                        "        if( d<md )\n" +
                        "        {\n" +
                        "            md = d;\n" +
                        "            mr = r;\n" +
                        "            mg = g;\n" +
                        "        }\n" +
                        "    }\n" +
                        "    //----------------------------------\n" +
                        "    // second pass: distance to borders\n" +
                        "    //----------------------------------\n" +
                        "    md = 8.0;\n" +
                        "    for( int j=-2; j<=2; j++ )\n" +
                        "    for( int i=-2; i<=2; i++ )\n" +
                        "    {\n" +
                        "        vec2 g = mg + vec2(float(i),float(j));\n" +
                        "\t\tvec2 o = hash( n + g );\n" +
                        "\t\t#ifdef ANIMATE\n" +
                        "        o = animbias + animscale*sin( time*0.5 + 6.2831*o );\n" +
                        "        #endif\n" +
                        "        vec2 r = g + o - f;\n" +
                        "        if( dot(mr-r,mr-r)>0.000001 )\n" +
                        "\t\t{\n" +
                        "        // distance to line\n" +
                        "        float d = dot( 0.5*(mr+r), normalize(r-mr) );\n" +
                        "\n" +
                        "        md = min( md, d );\n" +
                        "\t\t}\n" +
                        "    }\n" +
                        "\tcpId = n+mg;\n" +
                        "\n" +
                        "    return vec3( md, mr );\n" +
                        "}\n" +
                        "float sin01(float theta)\n" +
                        "{\n" +
                        "\treturn sin(theta)*0.5 + 0.5;\n" +
                        "}\n" +
                        "float boxfilter( float x, float min, float max )\n" +
                        "{\n" +
                        "\tif( x < min || x > max )\n" +
                        "\t\treturn 0.0;\n" +
                        "\telse\n" +
                        "\t\treturn x;\n" +
                        "}\n" +
                        "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" +
                        "{\n" +
                        "    vec2 p = (fragCoord.xy-resolution.xy*0.5)/resolution.xx;\n" +
                        "\tp += time * fallspeed;\n" +
                        "\tvec4 texColor = texture2D(inputTexture, textureCoordinate);\n" +
                        "                vec3 color = texColor.rgb;\n" +
                        "\n" +
                        "\t// add variation to sky\n" +
                        "\tbg = mix(vec3(0.0,0.0,0.0), vec3(0.0,0.0,0.0), pow(fragCoord.y/resolution.y, 0.0));\n" +
                        "\tvec2 cpid;\n" +
                        "    vec3 c = voronoi( p/zoom, cpid );\n" +
                        "\tfloat centerDist = length( c.yz );\n" +
                        "\tfloat borderDist = c.x;\n" +
                        "\tfloat size = mix( 0.1, 0.20, sin01(cpid.x - cpid.y));\n" +
                        "\t// get angle to cp\n" +
                        "\tfloat angle = atan(c.z, c.y);\n" +
                        "\t// add some animated rotation\n" +
                        "\tfloat angvel = sin(cpid.x*123.0+cpid.y*451.0) * 0.5*pi;\n" +
                        "\tangle += time * angvel;\n" +
                        "\tfloat numpeds = floor(mix(5.0, 9.0, sin01(cpid.x + cpid.y)));\n" +
                        "\tfloat pedval = sin01(angle*numpeds);\n" +
                        "\tvec3 col = mix( bg, white, pow(pedval,4.0) );\n" +
                        "\t// some radial details\n" +
                        "\tfloat numrings = floor(mix(1.0, 4.0, sin01(cpid.x*100.0 + cpid.y*42.0)));\n" +
                        "\tfloat ringsharp = 2.0;\n" +
                        "\tfloat pedval2 = pedval;\n" +
                        "\tif( hash(cpid).x < 0.5 )\n" +
                        "\t\t// determine inward vs. outward warped circles\n" +
                        "\t\tpedval2 = 1.0-pedval;\n" +
                        "\tfloat warpdist = mix( centerDist*0.8, centerDist, pedval2 );\n" +
                        "\tfloat ringval = sin01(warpdist/(size*0.8) * 2.0*pi * numrings - pi*0.5);\n" +
                        "\tcol = mix( col, white, pow(ringval, ringsharp)  );\n" +
                        "\t// cutoff past some distance from flake center\n" +
                        "\tcol = mix( col, bg, smoothstep( size*0.8, size*1.0, centerDist) );\n" +
                        "\t//vec4 finalColor = vec4(col,1.0);\n" +
                        "    //fragColor=(vec4(color,1.0 ) + finalColor);\n" +
                        "    vec4 finalColor = vec4(col,1.0);\n" +
                        "    \tfragColor=(vec4(color,1.0 ) + finalColor);\n" +
                        "}\n" +
                        "void main() {\n" +
                        "\tmainImage(gl_FragColor, textureCoordinate * resolution.xy);\n" +
                        "}",
                R.raw.texture
        );
    }
}
