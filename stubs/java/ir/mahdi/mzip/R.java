// Stand-in for the resource class of the zip library ir.mahdi.mzip (not served by Maven Central).
// The app reads two view ids through it that the library took from AppCompat; they keep the app's numbers.
package ir.mahdi.mzip;

public final class R {
    public static final class id {
        public static final int checkbox = com.renvotra.gold.R.id.checkbox;
        public static final int image = com.renvotra.gold.R.id.image;
    }
}
