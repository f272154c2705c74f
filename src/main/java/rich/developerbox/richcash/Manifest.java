package rich.developerbox.richcash;

/**
 * Permission names declared by this application.
 */
public final class Manifest {

    /**
     * Follows the package-name-plus ".permission.C2D_MESSAGE" form that GCM uses for this
     * permission.
     */
    public static final class permission {

        /**
         * Allows an application to receive push notifications from
         * cloud-to-device messaging service (GCM).
         */
        public static final String C2D_MESSAGE = "rich.developerbox.richcash.permission.C2D_MESSAGE";

        /**
         * Required of the senders of the balance broadcasts that the tabs screen receives, so that
         * only this app, or one signed like it, can change the balance it stores.
         */
        public static final String BALANCE_BROADCAST = "rich.developerbox.richcash.permission.BALANCE_BROADCAST";

    }

}
