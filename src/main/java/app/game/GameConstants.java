/*
 * Holds package-level int constants and one mutable shared counter, `sequence`, which starts at 0.
 * Several names share a value: `FLAG_C` and `FLAG_INT` are both 1, `MASK_4096` and `MASK_4096_ALT`
 * are both 4096, and `LIMIT_100` and `LIMIT_100_ALT` are both 100. Comparisons against these pairs
 * therefore cannot tell them apart.
 */
package app.game;

public class GameConstants {
    static final int FLAG_C = 1;
    static final int FLAG_INT = 1;
    static int sequence = 0;
    
    static final int NONE = 0;
    
    static final int MASK_2048 = 2048;
    static final int MASK_4096 = 4096;
    static final int MASK_1024 = 1024;
    static final int MASK_4096_ALT = 4096;
    static final int LIMIT_100 = 100;
    static final int LIMIT_200 = 200;
    static final int LIMIT_100_ALT = 100;
    
    static final int KIND_0 = 0;
    static final int KIND_1 = 1;
    static final int KIND_2 = 2;
    static final int KIND_4 = 4;
    static final int KIND_5 = 5;
    static final int KIND_7 = 7;
    static final int KIND_8 = 8;
    static final int KIND_9 = 9;
    
    static final int MODE_1 = 1;
    static final int MODE_2 = 2;
    static final int MODE_3 = 3;
    
    static final int NEGATIVE_ONE = -1;
    static final int ZERO = 0;
    static final int ONE = 1;
    static final int TWO = 2;
    static final int THREE = 3;
}
