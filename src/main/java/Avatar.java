/**
 * Holds the match setup in static fields: the two teams, the innings count, the per-inning run
 * strings for the score panel, and the difficulty with the three tuning values derived from it.
 * randomGrid builds a 3x3 grid for a pitch.
 */
final class Avatar {

    static String[] languageNames = {"English", "Deutsch", "Espa\u00f1ol", "Fran\u00e7ais", "Italiano", "Portugu\u00eas"};
    static String[] teamNames = {"Eagles", "Tigers", "Sharks", "Bears", "Wolves", "Hawks", "Lions", "Bulls"};
    static int teamA;
    static int teamB = 1;
    static int innings = 9;
    static String[] runsA = new String[15];
    static String[] runsB = new String[15];
    static int swingStart = 2;
    static int ringInterval = 120;
    static int pitchSpeed = 128;
    private static int difficulty;

    static void setTeams(int teamA, int teamB) {
        Avatar.teamA = teamA;
        Avatar.teamB = teamB;
    }

    /**
     * Each level shifts the tuning by a fixed step: level 1 gives swingStart 3, ringInterval 90
     * and pitchSpeed 160, and level 2 gives 4, 60 and 192.
     */
    static void setDifficulty(int level) {
        difficulty = level;
        swingStart = 2 + level;
        ringInterval = 120 - 30 * level;
        pitchSpeed = 128 + 32 * level;
    }

    static boolean isEasy() {
        return difficulty == 0;
    }

    static boolean isMedium() {
        return difficulty == 1;
    }

    static boolean isHard() {
        return difficulty == 2;
    }

    static void recordInning(int inning, int scoreA, int scoreB) {
        runsA[inning] = Integer.toString(scoreA);
        runsB[inning] = Integer.toString(scoreB);
    }

    static void clearRuns() {
        runsA = new String[15];
        runsB = new String[15];
    }

    /**
     * Every cell starts at 4, then the values 0 to 3 go to four distinct random cells, drawing
     * again whenever a cell is taken, so five cells keep 4.
     */
    static byte[][] randomGrid() {
        byte[][] grid = new byte[3][3];
        for (int i = 0; i < 9; i++) {
            grid[i / 3][i % 3] = 4;
        }
        for (byte frame = 0; frame < 4; frame++) {
            int cell = ImageLoader.random(9);
            while (grid[cell / 3][cell % 3] != 4) {
                cell = ImageLoader.random(9);
            }
            grid[cell / 3][cell % 3] = frame;
        }
        return grid;
    }
}
