package jp.ne.valrevex.android.game.sorairo_garden;

/**
 * Constants for the donation feature and the phase definitions.
 */
public final class DonationConstants
{
    /**
     * Product IDs for donation items — one for each tier.
     */
    public static final String[] donationKeys = {
        "sorairo_garden_donation_low",
        "sorairo_garden_donation_middle",
        "sorairo_garden_donation_high"
    };

    /** Phase definitions */
    public static enum Phase
    {
        /**
         * Order matters if phases are compared or stored by ordinal; add new ones at the end.
         */
        EMPTY,
        WAITING,
        REQUESTING,
        FIGHTING
    }
}
