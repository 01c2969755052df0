package jp.co.dradanor.Snapeee.filter;

import java.io.Serializable;

/**
 * Brightness, contrast and saturation settings, serializable and copyable, with linear mappings to
 * and from integer progress values. Subclasses override setDefault and the mappings for other
 * value ranges.
 */
public class OptionParam implements Serializable {
    private static final long serialVersionUID = 1439623354795255725L;
    public float brightness;        // 明るさ
    public float contrast;        // コントラスト
    public float saturation;        // 彩度

    /**
     * This copies the three values directly and does not call setDefault.
     */
    public OptionParam(OptionParam param) {
        this.brightness = param.brightness;
        this.contrast = param.contrast;
        this.saturation = param.saturation;
    }

    public OptionParam() {
        setDefault();
    }

    public void setDefault() {
        this.brightness = 1.0f;
        this.contrast = 1.0f;
        this.saturation = 0.5f;
    }

    public int getBrightnessForProgressValue() {
        // Progress 0 is brightness 1.0, and 100 is 1.6; negative progress gives values below 1.
        return (int) (100.0f * (this.brightness - 1.0f) / 0.6f);
    }

    public int getContrastForProgressValue() {
        // Progress 100 is contrast 1.75 and 0 is 1.0.
        return (int) (100.0f * (this.contrast - 1.0f) / 0.75f);
    }

    public int getSaturationForProgressValue() {
        // The default saturation of 0.5 reads as 50.
        return (int) (100.0f * this.saturation);
    }

    public void setBrightnessForProgressValue(int val) {
        this.brightness = (val * 0.6f / 100.0f) + 1.0f;
    }

    public void setContrastForProgressValue(int val) {
        this.contrast = (val * 0.75f / 100.0f) + 1.0f;
    }

    public void setSaturationForProgressValue(int val) {
        this.saturation = (val / 100.0f);
    }
}
