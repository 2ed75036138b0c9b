/*
 * A fragment-shader filter that gives a VHS-style look: sideways jitter per row, a small vertical
 * shake of the whole frame, colour noise per row scaled by sliderValue, and blocks of white static
 * in a band of the picture. All of its randomness comes from a sine hash seeded by offset. onDraw
 * advances offset with elapsed time in video mode and holds it at 10.0 for stills, and
 * bindShaderValues uploads it with mMix once initShaderHandles has found both uniforms.
 */
package app.fennovio.glitchcam.maker.render;

import android.opengl.GLES20;

import cn.ezandroid.ezfilter.core.FilterRender;

public class Glitch_cam_VHSRender2 extends FilterRender {

    private final String UNIFORM_MIX = "sliderValue";
    private String UNIFORM_OFFSET = "offset";

    private int mOffsetHandler;
    private float mOffset;
    private long mStartTime;
    // MIX
    private float mMix = 0.5f;
    private int mMixHandle;

    private boolean isVideo;

    public Glitch_cam_VHSRender2(float mix) {
        this(mix,true);
    }

    public Glitch_cam_VHSRender2(float mix, boolean isVideo) {
        mMix = mix;
        this.isVideo=isVideo;

        // rand returns a value in [0, 1), so row jitter stays under 1/128 of the width either way
        // and the frame shake under 1/64 of the height. Colour noise adds (rand − 0.5) ×
        // sliderValue to each colour channel and −0.5 × sliderValue to alpha. Static blocks are
        // 1/80 of the height by 1/50 of the width: rows whose sample y is below 0.1 or above about
        // 0.383 are always sampled, rows from 0.3 to 0.35 are always white, and the rows in
        // between are mixed block by block.
        setFragmentShader("precision mediump float;\n"
                +"uniform sampler2D inputImageTexture;\n"
                +"uniform float offset;\n"
                +"varying vec2 textureCoordinate;\n"
                +"uniform lowp float sliderValue;\n"
                +"float rand(vec2 co){\n"
                +"    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n"
                +"}\n"
                +"void main()\n"
                +"{\n"
                +"vec2 iResolution = vec2(1,1);\n"
                +"vec2 samplePosition = textureCoordinate.xy / iResolution.xy;\n"
                +" vec4 texColor = vec4(0);\n"
                +"    // get position to sample\n"
                +"    float whiteNoise = 9999.0;\n"
                +"    \n"
                +" // Jitter each line left and right\n"
                +"    samplePosition.x = samplePosition.x+(rand(vec2(offset,textureCoordinate.y))-0.5)/64.0;\n"
                +"    // Jitter the whole picture up and down\n"
                +"    samplePosition.y = samplePosition.y+(rand(vec2(offset))-0.5)/32.0;\n"
                +"    // Slightly add color noise to each line\n"
                +"    texColor = texColor + (vec4(-0.5)+vec4(rand(vec2(textureCoordinate.y,offset)),rand(vec2(textureCoordinate.y,offset+1.0)),rand(vec2(textureCoordinate.y,offset+2.0)),0))*sliderValue;\n"
                +"   \n"
                +"    // Either sample the texture, or just make the pixel white (to get the staticy-bit at the bottom)\n"
                +"    whiteNoise = rand(vec2(floor(samplePosition.y*80.0),floor(samplePosition.x*50.0))+vec2(offset,0));\n"
                +"    if (whiteNoise > 11.5-30.0*samplePosition.y || whiteNoise < 1.5-5.0*samplePosition.y) {\n"
                +"        // Sample the texture.\n"
                +"    texColor = texColor + texture2D(inputImageTexture,samplePosition);\n"
                +"    } else {\n"
                +"        // Use white. (I'm adding here so the color noise still applies)\n"
                +"        texColor = vec4(1);\n"
                +"    }\n"
                +"gl_FragColor = texColor;\n"
                +"}");

        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mOffsetHandler = GLES20.glGetUniformLocation(mProgramHandle, UNIFORM_OFFSET);
        mMixHandle = GLES20.glGetUniformLocation(mProgramHandle, UNIFORM_MIX);
    }

    @Override
    protected void bindShaderValues() {
        super.bindShaderValues();
        GLES20.glUniform1f(mOffsetHandler, mOffset);
        GLES20.glUniform1f(mMixHandle, mMix);
    }

    public void adjust(float mix) {
        mMix = mix;
    }

    @Override
    protected void onDraw() {
        super.onDraw();
        // Each new offset re-seeds every rand call, so the noise changes from frame to frame,
        // while the fixed 10.0 in still mode gives one repeatable pattern.
        if (isVideo){
        long elapsed = System.currentTimeMillis() - mStartTime;
        // elapsed is taken before the reset, so the frame that triggers it still uses a value just
        // over 20 s.
        if (elapsed > 20 * 1000) { // 20 sec loop
            mStartTime = System.currentTimeMillis();
        }
        // Turns seconds into 0.75 turns per second in radians; for example, 2 s gives about 9.42.
        mOffset = elapsed / 1000f * 2 * 3.14159f * .75f;
        } else {
            mOffset = 10.0f;
        }

    }
}
