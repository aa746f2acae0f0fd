package br.com.dalsatra.passenger.drivermachine.util;

/** Voucher brands: names and ids kept in one table, so a position means the same brand in both. */
public class BandeiraUtil {
    private static final String[][] BANDEIRAS = {
            {"1", "Alelo"},
            {"2", "Sodexo"},
            {"3", "Ticket"},
            {"4", "VR"},
    };

    public static String[] getStringArrayBandeiras() {
        String[] nomes = new String[BANDEIRAS.length];
        for (int i = 0; i < BANDEIRAS.length; i++) {
            nomes[i] = BANDEIRAS[i][1];
        }
        return nomes;
    }

    /** The id of the brand at this position, or null outside the list. */
    public static String getBandeiraId(int posicao) {
        return posicao >= 0 && posicao < BANDEIRAS.length ? BANDEIRAS[posicao][0] : null;
    }
}
