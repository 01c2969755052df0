/*
 * Renders one GPUImageRenderer frame into an offscreen EGL pbuffer sized to the Bitmap, then
 * copies the pixels back into that same Bitmap. Calls go in order: the constructor creates and
 * binds the context, setRenderer gives the renderer its surface callbacks, getBitmap draws and
 * reads back, and destroy releases the EGL objects. The public methods test the handles the
 * constructor left. When EGL cannot load, the object does nothing and getBitmap returns null.
 */
package jp.co.dradanor.Snapeee.filter;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.dradanor.Snapeee.utility.AppLog;

/**
 * オフスクリーン(EGL Pbuffer)でGPUImageRendererを描画し、結果を渡されたBitmapに書き戻す
 * The EGL context is made current on the constructing thread, so every call must come from that
 * thread.
 */
public class BitmapWrappingPixelBuffer {

    private static final String TAG = "BitmapWrappingPixelBuffer";

    /**
     * Attribute key paired with the value 2 in contextAttribs to request an OpenGL ES 2 context;
     * EGL_OPENGL_ES2_BIT is the matching renderable-type bit used in chooseConfig.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * getBitmap overwrites this Bitmap's pixels in place, and the pbuffer takes its width and
     * height, so the size is fixed for the object's life.
     */
    private final Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;

    private GPUImageRenderer mRenderer;

    /**
     * These stay null when the constructor returns early; setRenderer and getBitmap test mGL, and
     * destroy tests mEGL.
     */
    private EGL10 mEGL;
    private EGLDisplay mEGLDisplay;
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext;
    private EGLSurface mEGLSurface;
    private GL10 mGL;

    /**
     * Bitmapと同じサイズのPbufferを作り、GLES2のコンテキストをカレントにする
     */
    public BitmapWrappingPixelBuffer(Bitmap bitmap) {
        mBitmap = bitmap;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();

        try {
            mEGL = (EGL10) EGLContext.getEGL();
        } catch (LinkageError e) {
            // EGLのネイティブ実装が無い環境：描画せずBitmapはそのまま
            AppLog.w(TAG, "EGL not available: " + e);
            return;
        }

        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        mEGL.eglInitialize(mEGLDisplay, version);

        mEGLConfig = chooseConfig();

        int[] contextAttribs = {
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);

        int[] surfaceAttribs = {
                EGL10.EGL_WIDTH, mWidth,
                EGL10.EGL_HEIGHT, mHeight,
                EGL10.EGL_NONE
        };
        // The pbuffer has the Bitmap's exact dimensions, so reading mWidth by mHeight pixels
        // covers the whole surface.
        mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs);
        mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);

        mGL = (GL10) mEGLContext.getGL();
    }

    /**
     * RGBA8888、GLES2描画可能な設定を選ぶ
     */
    private EGLConfig chooseConfig() {
        int[] attribs = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        // Asks for at most one matching config and returns configs[0].
        mEGL.eglChooseConfig(mEGLDisplay, attribs, configs, 1, numConfig);
        return configs[0];
    }

    /**
     * レンダラーにサーフェスの生成とサイズを通知する
     */
    public void setRenderer(GPUImageRenderer renderer) {
        mRenderer = renderer;
        if (mGL == null) {
            return;
        }
        // Created then changed, in that order, so the renderer learns the pbuffer size before
        // drawing; getBitmap uses mRenderer, so this call must come first.
        mRenderer.onSurfaceCreated(mGL, mEGLConfig);
        mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
    }

    /**
     * 1フレーム描画して、結果を元のBitmapに書き込む
     *
     * @return 書き込んだBitmap。EGLが使えない場合はnull（Bitmapは変更しない）
     */
    public Bitmap getBitmap() {
        if (mGL == null) {
            return null;
        }
        // The renderer runs its queued work (image upload, filter set-up) first, then draws.
        mRenderer.onDrawFrame(mGL);

        // GL_RGBA with GL_UNSIGNED_BYTE gives 4 bytes per pixel, so a 100x50 bitmap needs 400-byte
        // rows and 20000 bytes in all.
        int stride = mWidth * 4;
        ByteBuffer pixels = ByteBuffer.allocateDirect(stride * mHeight).order(ByteOrder.nativeOrder());
        mGL.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);

        // GLの行は下から上なので上下を反転する。RGBAのバイト順はARGB_8888のメモリ上の並びと同じ
        byte[] src = new byte[stride * mHeight];
        pixels.get(src);
        byte[] dst = new byte[stride * mHeight];
        for (int y = 0; y < mHeight; y++) {
            // Bitmap row y takes GL row mHeight-1-y: with mHeight 3, row 0 takes GL row 2 and row
            // 2 takes GL row 0.
            System.arraycopy(src, (mHeight - 1 - y) * stride, dst, y * stride, stride);
        }
        // Writes into the constructor's Bitmap, so the returned object is that same Bitmap; the
        // buffer size assumes it holds 4 bytes per pixel.
        mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(dst));

        return mBitmap;
    }

    /**
     * EGLのサーフェスとコンテキストを破棄する
     */
    public void destroy() {
        if (mEGL == null) {
            return;
        }
        // Unbinds the context from this thread before destroying the surface and context the
        // constructor made current.
        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
        mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
        mEGL.eglTerminate(mEGLDisplay);
    }
}
