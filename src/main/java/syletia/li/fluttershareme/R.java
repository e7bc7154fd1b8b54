package syletia.li.fluttershareme;

public final class R {
  public static final class xml {
    public static int file_paths = 2132082688;

    private xml() {}
  }

  private R() {}
}
