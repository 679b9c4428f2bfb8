package com.syvabex.lockscreen.ad.transfer;

/**
 * Maps a screen strategy code to a bit set. Strategy 2 sets 7 (bits 1, 2 and 4), strategy 3 sets 3
 * (bits 1 and 2), and strategy 4 sets only bit 1.
 */
public class StrategyFlags {

    private int flags;
    private int strategy;

    public StrategyFlags(int strategy) {
        this.strategy = strategy;

        // each strategy maps to a bit set checked by allowsAction; unknown strategies have no flags
        switch (strategy) {
            case 2: {
                flags = 7;
                break;
            }
            case 3: {
                flags = 3;
                break;
            }
            case 4: {
                flags = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only when every bit of flag is set. For example, with flags 3, allowsAction(2) is true and
     * allowsAction(6) is false. Passing 0 always returns true.
     */
    public boolean allowsAction(int flag) {
        return (flags & flag) == flag;
    }
}
