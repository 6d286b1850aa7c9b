final class Avatar {

    static String[] names = {"English", "Deutsch", "Espa\u00f1ol", "Fran\u00e7ais", "Italiano", "Portugu\u00eas"};
    static String[] labels = {"Eagles", "Tigers", "Sharks", "Bears", "Wolves", "Hawks", "Lions", "Bulls"};
    static int sideA;
    static int sideB = 1;
    static int labelCount = 9;
    static String[] hintsA = new String[15];
    static String[] hintsB = new String[15];
    static int swingStart = 2;
    static int ringInterval = 120;
    static int ringSpeed = 128;
    private static int difficulty;

    static void setColors(int teamA, int teamB) {
        sideA = teamA;
        sideB = teamB;
    }

    static void setDifficulty(int level) {
        difficulty = level;
        swingStart = 2 + level;
        ringInterval = 120 - 30 * level;
        ringSpeed = 128 + 32 * level;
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

    static void recordRound(int inning, int scoreA, int scoreB) {
        hintsA[inning] = Integer.toString(scoreA);
        hintsB[inning] = Integer.toString(scoreB);
    }

    static void rotateSkin() {
        hintsA = new String[15];
        hintsB = new String[15];
    }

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
