/*
 * Stand-in for EZFilter's FilterRender (a GL renderer, not rebuilt): keeps the fragment shader
 * and runs a render's hooks once per frame, but links no program and draws nothing, so a frame
 * passes through unchanged. A plain FilterRender is the "no filter" render.
 */
package cn.ezandroid.ezfilter.core;

public class FilterRender {
    protected int mProgramHandle;
    private String mFragmentShader;
    private boolean mInitialized;

    public void setFragmentShader(String fragmentShader) {
        mFragmentShader = fragmentShader;
    }

    protected void initShaderHandles() {
    }

    protected void bindShaderValues() {
    }

    protected void onDraw() {
    }

    /** One frame, in the order a GL pipeline calls the hooks. */
    void drawFrame() {
        if (!mInitialized) {
            initShaderHandles();
            mInitialized = true;
        }
        onDraw();
        bindShaderValues();
    }
}
