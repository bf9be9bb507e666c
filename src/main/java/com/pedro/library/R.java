package com.pedro.library;

public final class R {
  private R() {
  }

  public static final class attr {
    public static int aspectRatioMode = 2130903089;

    public static int isFlipHorizontal = 2130903237;

    public static int isFlipVertical = 2130903238;

    private attr() {
    }
  }

  public static final class id {
    public static int adjust = 2131296317;

    public static int fill = 2131296384;

    public static int none = 2131296424;

    private id() {
    }
  }

  public static final class styleable {
    /**
     * <p>Attributes that can be used with a OpenGlView.</p>
     *
     * @see #OpenGlView_aspectRatioMode
     * @see #OpenGlView_isFlipHorizontal
     * @see #OpenGlView_isFlipVertical
     */
    public static int[] OpenGlView = {
      2130903089, 2130903237, 2130903238
    };

    public static int OpenGlView_aspectRatioMode = 0;

    public static int OpenGlView_isFlipHorizontal = 1;

    public static int OpenGlView_isFlipVertical = 2;

    private styleable() {
    }
  }
}
