/*
 * Keeps the game's money state (coins, bet and jackpot) and the last three reel results, and
 * settles each spin. Each reel gets a random symbol from 1 to 7; sevens or three of a kind pay
 * out, and otherwise the bet moves from coins into the jackpot. The bet moves in steps of 5
 * between 5 and 100: coins pay for each step up and are refunded on each step down. spin sets won
 * but never clears it, so callers reset it with setWon(false).
 */
package ckm.dragon.tiger;

public class SlotMachine {

    private int bet;
    private int jackpot;
    private int coins;
    private int lastWin = 0;
    private boolean won = false;
    private int reels[] = new int[]{1,1,1};


    /**
     * Lowers the bet by 5 and returns those 5 coins; at 5 or below nothing changes.
     */
    public void decreaseBet() {
        if (bet <= 5) {

        } else {
            bet -=5;
            coins +=5;
        }


    }

    public void increaseBet() {
        if (bet >= 100) {

        } else {
            bet +=5;
            coins -=5;
        }
    }

    public String getBet() {
       return Integer.toString(bet);
    }

    public boolean isWon() {
        return won;
    }
    public String getJackpot() {
        return Integer.toString(jackpot);
    }

    public String getCoins() {
        return Integer.toString(coins);
    }

    /**
     * Shifts a reel result of 1–7 by 5 into adapter positions 6–12; MainActivity adds its offsets
     * on top of this.
     */
    public int getReelPosition(int reelNumber) {
        return reels[reelNumber] + 5;
    }

    public String getLastWin () {
       return Integer.toString(lastWin);
    }

    /**
     * Math.random returns a value in [0, 1), so the expression lies in [1, 8) and truncates to
     * 1–7.
     */
    public int randomSymbol() {
        return (int) (Math.random() * 7 + 1);
    }

    public void spin() {

        lastWin = 0;

        for(int i=0;i<reels.length;i++) {
            reels[i] = randomSymbol();
        }

        // Sevens take priority over three of a kind. For example, a bet of 10 with reels 7, 3, 7
        // counts two sevens and pays 100. Three sevens pay the whole jackpot and empty it. A
        // winning spin keeps the bet in coins.
        if (reels[0] == 7 || reels[1] == 7 || reels[2] == 7) {
            won = true;
            int sevens = 0;
            for (int reel: reels) {
                if (reel == 7) {
                    sevens++;
                }
            }
            switch (sevens) {
                case 1:
                    lastWin = bet * 5;
                    break;
                case 2:
                    lastWin = bet * 10;
                    break;
                case 3:
                    lastWin = jackpot;
                    jackpot = 0;
                    break;
            }

            coins += lastWin;
        } else if (reels[0] == reels[1] && reels[1] == reels[2]) {
            // Three matching symbols from 1 to 6 pay 2, 3, 5, 7, 10 or 15 times the bet; three 7s
            // never reach this branch.
            won = true;
            switch (reels[0]) {
                case 1:
                    lastWin = bet * 2;
                    break;
                case 2:
                    lastWin = bet * 3;
                    break;
                case 3:
                    lastWin = bet * 5;
                    break;
                case 4:
                    lastWin = bet * 7;
                    break;
                case 5:
                    lastWin = bet * 10;
                    break;
                case 6:
                    lastWin = bet * 15;
                    break;
            }
            coins += lastWin;
        } else {
            coins -= bet;
            jackpot += bet;
        }


    }


    public void setBet (int bet) {
        this.bet = bet;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    public void setJackpot (int jackpot) {
        this.jackpot = jackpot;
    }

    public void setCoins (int coins) {
        this.coins = coins;
    }

}
