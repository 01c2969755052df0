/*
 * Brightness, contrast and saturation values for the GPUImage filters, with their own defaults and
 * their own mapping to and from integer seek-bar progress.
 */
package jp.co.dradanor.Snapeee.filter;

import java.io.Serializable;

/**
 * GPUImageの補正情報を保持するクラス
 */
public class GPUImageOptionParam extends OptionParam implements Serializable {
    private static final long serialVersionUID = 8984707378984188782L;

    public GPUImageOptionParam(GPUImageOptionParam param) {
        super(param);
    }

    /**
     * OptionParam's constructor calls setDefault, which is overridden here, so a new instance
     * starts at 0, 1 and 1.
     */
    public GPUImageOptionParam() {
    }

    @Override
    public void setDefault() {
        this.brightness = 0.0f;
        this.contrast = 1.0f;
        this.saturation = 1.0f;
    }

    @Override
    public int getBrightnessForProgressValue() {
        // The progress range 0..50 maps to brightness -0.5..0.5, and the default 0 gives 25.
        return (int) (50.0f * (this.brightness + 0.5f));
    }

    @Override
    public int getContrastForProgressValue() {
        // A cast truncates toward zero: the float 20 * (1.0 - 0.8) comes out just under 4, so the
        // default contrast reads back as 3.
        return (int) (20.0f * (this.contrast - 0.8f));
    }

    @Override
    public int getSaturationForProgressValue() {
        // A progress of 50 gives saturation 1.0, the default. The setters below are the inverses
        // of these getters before truncation.
        return (int) (50.0f * this.saturation);
    }

    @Override
    public void setBrightnessForProgressValue(int val) {
        this.brightness = (val / 50.0f) - 0.5f;
    }

    @Override
    public void setContrastForProgressValue(int val) {
        this.contrast = (val / 20.0f) + 0.8f;
    }

    @Override
    public void setSaturationForProgressValue(int val) {
        this.saturation = (val / 50.0f);
    }
}
