package app.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The pager's GL surface. Each page is drawn (by its web view, or as a title card) into the
 * Surface of a rect, a RenderTarget whose SurfaceTexture the render thread shows as a textured
 * quad at the place the pager gives it. Until the window's surface exists there is no GL and no
 * render thread: rects can still be made and bound, and nothing is shown.
 */
public class RecordSurfaceView extends SurfaceView
    implements SurfaceHolder.Callback, SurfaceTexture.OnFrameAvailableListener {
  /** A draw was asked for and the next frame has not been laid out yet. */
  public static volatile boolean pendingDraw;
  /** A rect's texture got a new frame since the pager last laid out its pages. */
  public static volatile boolean textureUpdated;

  public ToolBarHost toolBarHost;
  public final RenderThread renderThread;
  public final FrameListener toolBarFrameListener;

  public RecordSurfaceView(Context context) {
    super(context);
    renderThread = new RenderThread(this);
    toolBarFrameListener = new FrameListener(renderThread);
  }

  /** The render thread is up and its GL context draws into this view's surface. */
  public boolean hasRenderThread() {
    return renderThread.ready;
  }

  public boolean isDrawingPaused() {
    return renderThread.paused;
  }

  public int getRectCount() {
    return renderThread.rects.size();
  }

  /** The first rect bound to no page, or -1 when every rect is taken. */
  public int getUnusedRect() {
    List<RenderTarget> rects = renderThread.rects;
    for (int index = 0; index < rects.size(); index++) {
      if (rects.get(index).activeTexture < 0) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Binds rect rectIndex to page item, or frees it with -1. needsDraw marks that the rect waits for
   * that page's content.
   */
  public void updateRect(int rectIndex, int item, boolean needsDraw) {
    RenderTarget rect = renderThread.rects.get(rectIndex);
    rect.activeTexture = item;
    rect.updating = needsDraw;
  }

  /** The page bound to rect index has drawn into it, so its texture now holds that page. */
  public void setTextureLastDrawCanvasViewIndex(int index) {
    RenderTarget rect = renderThread.rects.get(index);
    rect.textureId = rect.activeTexture;
    rect.updating = false;
  }

  public void setTextureUpdated(boolean updated) {
    textureUpdated = updated;
  }

  /** Asks the render thread for a frame. Without one the request waits for the surface. */
  public void postDrawRequest() {
    synchronized (RecordSurfaceView.class) {
      pendingDraw = true;
    }
    Handler handler = renderThread.handler;
    if (handler != null) {
      handler.sendEmptyMessage(RenderThread.MSG_DRAW);
    }
  }

  /** While paused, frames are not drawn as textures update but on every vsync, for the pager's animations. */
  public void pauseRenderThread() {
    renderThread.paused = true;
    postDrawRequest();
  }

  public void resumeRenderThread() {
    renderThread.paused = false;
    postDrawRequest();
  }

  /**
   * A page rect got a frame. Only the render thread, while its GL context is current, can latch
   * it; a texture made on another thread announces its frames there, and is made again on the
   * render thread, so such frames are dropped, as are frames while the surface is gone.
   */
  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    if (Thread.currentThread() == renderThread && renderThread.ready) {
      toolBarFrameListener.onFrameAvailable(surfaceTexture);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (renderThread.getState() == Thread.State.NEW) {
      renderThread.start();
    }
    renderThread.awaitHandler().sendEmptyMessage(RenderThread.MSG_START);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    renderThread.awaitHandler().obtainMessage(RenderThread.MSG_SIZE, width, height).sendToTarget();
  }

  /** Returns once the render thread has let go of the surface, as SurfaceHolder requires. */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    CountDownLatch released = new CountDownLatch(1);
    renderThread.awaitHandler().obtainMessage(RenderThread.MSG_STOP, released).sendToTarget();
    try {
      released.await(1, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** The render thread ends with the window; a detached pager is not attached again. */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Handler handler = renderThread.handler;
    if (handler != null) {
      handler.getLooper().quitSafely();
    }
  }

  /** What the render thread learns about the toolbar drawn above each page in tab mode. */
  public interface ToolBarHost {
    float getDisplayBaseLine();

    int getItemHeight();

    int getItemWidth();

    int getToolBarDisplayHeight();

    int getToolBarHeight();

    int getToolBarTextHeight();

    int getToolBarTextViewWidth();

    float getToolbarTitleRightCoveredWidth();

    /** The GL surface is ready to draw. */
    void onRenderReady();
  }

  /** What a rect listener is handed with a bound rect: the source of the rects' surfaces. */
  public interface EventToken {
  }

  /** Hears which rect a page is bound to (-1: none). */
  public interface RectEventListener {
    boolean handleEvent(int position, int index, Object eventSource, EventToken eventToken);

    int getItemIndex(int position);
  }

  /**
   * Owns the EGL context and the rects. Messages: MSG_START makes the context on the view's
   * surface, MSG_SIZE sizes the buffers, MSG_DRAW lays out a frame through the pager, 16 (sent by
   * the pager once laid out, with the surface height and host kind) draws it, MSG_STOP lets go of
   * the surface.
   */
  public static class RenderThread extends Thread implements Handler.Callback, Choreographer.FrameCallback {
    public static final int UNSET = -1;
    public static final int MSG_START = 1;
    public static final int MSG_SIZE = 2;
    public static final int MSG_DRAW = 4;
    public static final int MSG_STOP = 8;
    public static final int MSG_RENDER = 16;
    public static final int MSG_REMAKE = 32;

    public static final String VERTEX_SHADER =
        "uniform mat4 uMvp;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\nvoid main() {\n  gl_Position = uMvp * aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    public static final String FRAGMENT_SHADER =
        "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\nvoid main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n";

    public final RecordSurfaceView view;
    /** Page rects and toolbar rects, appended in pairs by the pager. Read here while the UI adds. */
    public final List<RenderTarget> rects = new CopyOnWriteArrayList<>();
    public final List<RenderTarget> toolBarRects = new CopyOnWriteArrayList<>();
    public volatile Handler handler;
    public volatile boolean paused;
    public volatile boolean ready;
    /** The page the pager moves to; it is drawn last, above its neighbours. */
    public volatile int pendingRectIndex = UNSET;
    public int bufferWidth = 1;
    public int bufferHeight = 1;
    public boolean frameCallbackPosted;

    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public int[] program;
    public final float[] projection = new float[16];
    public final float[] textureMatrix = new float[16];

    public RenderThread(RecordSurfaceView view) {
      super("RenderThread");
      this.view = view;
    }

    @Override
    public void run() {
      Looper.prepare();
      synchronized (this) {
        handler = new Handler(Looper.myLooper(), this);
        notifyAll();
      }
      Looper.loop();
      releaseGl();
    }

    public synchronized Handler awaitHandler() {
      while (handler == null) {
        try {
          wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          break;
        }
      }
      return handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_START:
          startGl();
          break;
        case MSG_SIZE:
          bufferWidth = Math.max(1, msg.arg1);
          bufferHeight = Math.max(1, msg.arg2);
          // The pages' buffers follow the surface size and must be drawn again.
          for (RenderTarget rect : rects) {
            rect.setBufferSize(bufferWidth, bufferHeight);
            rect.textureId = -1;
          }
          for (RenderTarget rect : toolBarRects) {
            rect.setBufferSize(bufferWidth, bufferHeight);
          }
          drawFrame(System.nanoTime());
          break;
        case MSG_DRAW:
          drawFrame(System.nanoTime());
          break;
        case MSG_RENDER:
          render(msg.arg2, (String) msg.obj);
          break;
        case MSG_REMAKE:
          remakeSurfaceTexture((RenderTarget) msg.obj);
          break;
        case MSG_STOP:
          releaseSurface();
          ((CountDownLatch) msg.obj).countDown();
          break;
        default:
          return false;
      }
      return true;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
      frameCallbackPosted = false;
      drawFrame(frameTimeNanos);
    }

    /**
     * Lays out a frame: the pager's scroller moves on, then the pager places its pages' rects and
     * sends MSG_RENDER. While paused this repeats on every vsync.
     */
    public void drawFrame(long frameTimeNanos) {
      PagerView pager = (PagerView) view.toolBarHost;
      if (!ready || pager == null || pager.host == null || pager.getItemWidth() <= 0) {
        return;
      }
      pager.scroller.updateFling();
      boolean draw;
      synchronized (RecordSurfaceView.class) {
        draw = pendingDraw;
        pendingDraw = false;
      }
      pager.tryDraw(draw);
      if (paused && !frameCallbackPosted) {
        frameCallbackPosted = true;
        Choreographer.getInstance().postFrameCallback(this);
      }
    }

    /** Puts the centre of rect index at (x, y) in surface pixels. */
    public void setRectPosition(int index, float x, float y) {
      RenderTarget rect = rects.get(index);
      rect.translationX = x;
      rect.translationY = y;
    }

    /** Gives a new page rect its texture and surface, sized to the buffers and holding no page yet. */
    public void initRect(RenderTarget rect) {
      createSurfaceTexture(rect, false);
      rect.setBufferSize(bufferWidth, bufferHeight);
      rect.textureId = -1;
    }

    /**
     * Makes the rect's SurfaceTexture and the Surface pages draw into. The texture announces frames
     * on the thread that made it, and only this thread can latch them, so one made elsewhere while
     * GL runs is made again here.
     */
    public void createSurfaceTexture(RenderTarget rect, boolean singleBufferMode) {
      boolean here = Thread.currentThread() == this && ready;
      int[] name = new int[1];
      if (here) {
        GLES20.glGenTextures(1, name, 0);
      }
      rect.textureName = name[0];
      rect.singleBufferMode = singleBufferMode;
      rect.surfaceTexture = new ManagedSurfaceTexture(rect.textureName, singleBufferMode);
      rect.surface = new LockableSurface(rect.surfaceTexture);
      if (!here && ready) {
        handler.obtainMessage(MSG_REMAKE, rect).sendToTarget();
      }
    }

    public void remakeSurfaceTexture(RenderTarget rect) {
      rect.release();
      createSurfaceTexture(rect, rect.singleBufferMode);
      rect.setBufferSize(bufferWidth, bufferHeight);
      rect.textureId = -1;
      rect.surfaceTexture.setOnFrameAvailableListener(
          rects.contains(rect) ? view : view.toolBarFrameListener);
    }

    public void startGl() {
      if (eglSurface != EGL14.EGL_NO_SURFACE) {
        return;
      }
      if (display == EGL14.EGL_NO_DISPLAY) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
      }
      int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
          EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
      EGLConfig[] configs = new EGLConfig[1];
      int[] count = new int[1];
      if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
        return;
      }
      if (context == EGL14.EGL_NO_CONTEXT) {
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
            new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
      }
      eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], view.getHolder().getSurface(),
          new int[] {EGL14.EGL_NONE}, 0);
      if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE
          || !EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
        eglSurface = EGL14.EGL_NO_SURFACE;
        return;
      }
      if (program == null) {
        program = buildProgram();
      }
      ready = true;
      // Rects made before GL ran (texture name 0) announce their frames elsewhere: they are made
      // again here. Frames that came while there was no surface were dropped, so every page is
      // drawn again.
      for (RenderTarget rect : rects) {
        if (rect.textureName == 0) {
          remakeSurfaceTexture(rect);
        }
        rect.textureId = -1;
      }
      for (RenderTarget rect : toolBarRects) {
        if (rect.textureName == 0) {
          remakeSurfaceTexture(rect);
        }
      }
      view.toolBarHost.onRenderReady();
      view.postDrawRequest();
    }

    public int[] buildProgram() {
      int vertex = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
      int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
      int id = GLES20.glCreateProgram();
      GLES20.glAttachShader(id, vertex);
      GLES20.glAttachShader(id, fragment);
      GLES20.glLinkProgram(id);
      return new int[] {id, GLES20.glGetAttribLocation(id, "aPosition"),
          GLES20.glGetAttribLocation(id, "aTexCoord"), GLES20.glGetUniformLocation(id, "uMvp"),
          GLES20.glGetUniformLocation(id, "uTexMatrix"), GLES20.glGetUniformLocation(id, "uTexture")};
    }

    public static int compileShader(int type, String source) {
      int shader = GLES20.glCreateShader(type);
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      return shader;
    }

    /**
     * Draws the laid-out rects: pages bound to a rect whose texture holds them, scaled by
     * 1 - zoom, the page being moved to last; in "tab" mode each card also shows its toolbar rect
     * above it.
     */
    public void render(int height, String hostKind) {
      if (!ready) {
        return;
      }
      GLES20.glViewport(0, 0, bufferWidth, bufferHeight);
      Matrix.orthoM(projection, 0, 0, bufferWidth, height, 0, -1f, 1f);
      int color = PageAdapter.clearColor;
      GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f,
          Color.blue(color) / 255f, Color.alpha(color) / 255f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      int top = -1;
      for (int index = 0; index < rects.size(); index++) {
        if (rects.get(index).activeTexture == pendingRectIndex) {
          top = index;
        } else {
          drawRect(index, hostKind);
        }
      }
      if (top >= 0) {
        drawRect(top, hostKind);
      }
      EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void drawRect(int index, String hostKind) {
      RenderTarget rect = rects.get(index);
      if (rect.activeTexture < 0 || rect.textureId != rect.activeTexture) {
        return;
      }
      float scale = 1f - rect.zoom;
      rect.scaleX = scale;
      rect.scaleY = scale;
      float halfHeight = bufferHeight * scale / 2f;
      rect.transform.place(rect.translationX, rect.translationY, rect.drawer.depth,
          bufferWidth * scale / 2f, halfHeight);
      rect.surfaceTexture.getTransformMatrix(textureMatrix);
      rect.drawer.draw(program, projection, textureMatrix, rect.textureName);
      int toolBarHeight = view.toolBarHost.getToolBarDisplayHeight();
      if ("tab".equals(hostKind) && toolBarHeight > 0 && index < toolBarRects.size()) {
        RenderTarget toolBar = toolBarRects.get(index);
        float toolBarHalf = toolBarHeight * scale / 2f;
        toolBar.transform.place(rect.translationX, rect.translationY - halfHeight - toolBarHalf,
            toolBar.drawer.depth, bufferWidth * scale / 2f, toolBarHalf);
        toolBar.surfaceTexture.getTransformMatrix(textureMatrix);
        toolBar.drawer.draw(program, projection, textureMatrix, toolBar.textureName);
      }
    }

    public void releaseSurface() {
      ready = false;
      if (eglSurface != EGL14.EGL_NO_SURFACE) {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
      }
    }

    /**
     * The rects' surfaces stay: pages still bound to them may draw into them, with nothing
     * latching their frames any more.
     */
    public void releaseGl() {
      releaseSurface();
      if (context != EGL14.EGL_NO_CONTEXT) {
        EGL14.eglDestroyContext(display, context);
        context = EGL14.EGL_NO_CONTEXT;
      }
      if (display != EGL14.EGL_NO_DISPLAY) {
        EGL14.eglTerminate(display);
        display = EGL14.EGL_NO_DISPLAY;
      }
    }
  }
}
