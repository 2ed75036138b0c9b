/*
 * A fragment-shader filter that cuts the picture into thin vertical stripes and slides alternate
 * stripes up and down along a sine wave. The constructor installs the shader and starts the clock,
 * and initShaderHandles finds the offset and sliderValue uniforms. onDraw advances mOffset from
 * elapsed time in video mode or pins it in still mode, and bindShaderValues uploads mOffset and
 * mMix to those uniforms.
 */
package app.fennovio.glitchcam.maker.render;

import android.opengl.GLES20;

import cn.ezandroid.ezfilter.core.FilterRender;

public class Glitch_cam_SinMov2 extends FilterRender {

    private final String UNIFORM_MIX = "sliderValue";
    private String UNIFORM_OFFSET = "offset";

    private int mOffsetHandler;
    private float mOffset;
    private long mStartTime;
    // MIX
    private float mMix = 0.5f;
    private int mMixHandle;

    private boolean isVideo;

    /**
     * Defaults to video mode, so the wave moves.
     */
    public Glitch_cam_SinMov2(float mix) {
        this(mix,true);
    }

    public Glitch_cam_SinMov2(float mix, boolean isVideo) {
        mMix = mix;
        this.isVideo=isVideo;

        // Stripe width is 30 × (sliderValue + 0.05) + 0.2 units of a 720-wide frame, so
        // sliderValue 0.5 gives 16.7, about 43 stripes across. Each stripe is shifted by −y1 or
        // +y1 in turn, where y1 = abs(sin(x − y + t)) × 0.04 of the texture height and t =
        // mod(offset, 20) × 15.
        setFragmentShader("precision mediump float;"
                +"uniform sampler2D inputImageTexture;\n"
                +"varying vec2 textureCoordinate;\n"
                +"uniform float offset;\n"
                +"uniform mediump float sliderValue;\n"
                +" mediump float sliderValue2=0.5 ;\n"
                +" mediump float frameWidth=720.0;\n"
                +" mediump float frameHeight=1280.0;\n"
                +"\n"
                +"void main()\n"
                +"{\n"
                +"lowp vec2 iResolution = vec2( 1.0,1.0);\n"
                +" vec2 uv = textureCoordinate.xy / iResolution.xy;\n"
                +"        lowp vec2 uv1 = uv;\n"
                +"        lowp vec2 uv2 = uv;\n"
                +"        lowp vec4 finalColor  = texture2D(inputImageTexture ,textureCoordinate );\n"
                +"        mediump float temDiv = (30.0  *(sliderValue+0.05))+ 0.2;  //2.0\n"
                +"        mediump float timeTemp  = mod(offset,20.0) * (sliderValue2*30.0);\n"
                +"        lowp float x  = mod(floor(uv1.x * frameWidth / temDiv), 2.0);\n"
                +"        lowp float x1 = mod(floor(0.2-uv2.x * frameWidth / temDiv), 2.0);\n"
                +"        lowp float y1 =abs(sin((uv1.x-uv1.y + timeTemp))) * 0.04;\n"
                +"        if (x1 == 0.0 )\n"
                +"        {\n"
                +"            finalColor =  texture2D(inputImageTexture, 1.0*(uv2 + vec2(0. , -y1)));\n"
                +"        }\n"
                +"        else\n"
                +"        {\n"
                +"            finalColor =  texture2D(inputImageTexture, 1.0*(uv1 + vec2(0. , y1)));\n"
                +"        }\n"
                +"        gl_FragColor = finalColor;\n"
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

    /**
     * The new value is the one uploaded at the next bindShaderValues call.
     */
    public void adjust(float mix) {
        mMix = mix;
    }

    @Override
    protected void onDraw() {
        super.onDraw();
        if (isVideo){
         long elapsed = System.currentTimeMillis() - mStartTime;
        // elapsed is taken before the reset, so the frame that triggers it still uses a value just
        // over 20 s.
        if (elapsed > 20 * 1000) { // 20 sec loop
            mStartTime = System.currentTimeMillis();
        }
        // Turns seconds into 0.75 turns per second in radians; for example, 2 s gives 2 × 2π ×
        // 0.75 ≈ 9.42.
        mOffset = elapsed / 1000f * 2 * 3.14159f * .75f;
        } else {
            // A fixed offset freezes the wave, so stills get one unchanging pattern.
            mOffset = 10.0f;
        }

    }
}
