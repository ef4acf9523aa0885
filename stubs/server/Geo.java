package server;

/**
 * Places and distances for the stand-in. Coordinates are degrees * 100000, as the app sends them.
 * A place asked by words lies at a point computed from those words (the same words always give
 * the same point) near the point the request gives, or near a default centre.
 */
final class Geo {
  static final int DEFAULT_LAT = 3737000;
  static final int DEFAULT_LON = -12203000;
  private static final double R = 6371000.0;

  private Geo() {
  }

  private static long hash(String words) {
    long h = 1125899906842597L;
    String w = words == null ? "" : words.trim().toLowerCase();
    for (int i = 0; i < w.length(); i++) {
      h = 31 * h + w.charAt(i);
    }
    return h;
  }

  /** {lat, lon} for the words, within about 20 km of the centre. */
  static int[] place(String words, int lat, int lon) {
    long h = hash(words);
    int dLat = (int) ((h & 0xffff) % 36000) - 18000;
    int dLon = (int) (((h >>> 16) & 0xffff) % 36000) - 18000;
    return new int[] {lat + dLat, lon + dLon};
  }

  /** House number, street and city names computed from a point (a reverse geocode). */
  static String[] address(int lat, int lon) {
    String[] streets = {"Main St", "Oak Ave", "Pine St", "Elm St", "Cedar Rd", "Maple Ave", "Lake Blvd", "Hill Rd"};
    String[] cities = {"Northfield", "Riverton", "Lakeside", "Fairview", "Greenville", "Springdale"};
    int s = Math.abs((lat / 100) * 7 + (lon / 100) * 13) % streets.length;
    int c = Math.abs((lat / 5000) * 3 + (lon / 5000)) % cities.length;
    int number = 100 + Math.abs(lat + lon) % 9800;
    return new String[] {number + " " + streets[s], cities[c], "CA", String.valueOf(90000 + Math.abs(lat / 100 + lon / 100) % 9999)};
  }

  /** Great-circle distance in metres. */
  static int distance(int lat1, int lon1, int lat2, int lon2) {
    double p1 = Math.toRadians(lat1 / 1e5), p2 = Math.toRadians(lat2 / 1e5);
    double dp = p2 - p1, dl = Math.toRadians((lon2 - lon1) / 1e5);
    double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
    return (int) Math.round(2 * R * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
  }

  /**
   * A length in the app's unit, 1e-5 degree (LocaleFormatter shows a value v as v * 9119 / 8192 m),
   * as routes and traffic carry it.
   */
  static int units(int metres) {
    return (int) Math.round(metres * 8192.0 / 9119);
  }

  /**
   * The speed that every step is driven at, 50 km/h, in tenths of an app unit a second (DefaultRoute.
   * findSegment: a step of length l takes l * 10 / speed seconds).
   */
  static final int SPEED = 125;

  /** Initial bearing in degrees, 0 = north. */
  static int bearing(int lat1, int lon1, int lat2, int lon2) {
    double p1 = Math.toRadians(lat1 / 1e5), p2 = Math.toRadians(lat2 / 1e5), dl = Math.toRadians((lon2 - lon1) / 1e5);
    double y = Math.sin(dl) * Math.cos(p2);
    double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
    return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
  }

  static String heading(int deg) {
    String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
    return names[((deg + 22) % 360) / 45];
  }
}
