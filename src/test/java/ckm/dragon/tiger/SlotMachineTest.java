/*
 * Pins SlotMachine's rules by making its draws predictable: drawing builds a machine whose
 * randomSymbol pops from a queue, seeded with 1000 coins, a bet of 10 and a 5000 jackpot. Each
 * spin consumes three queued symbols, and assertOutcome then checks the win flag, last win, coins
 * and jackpot, which the machine all reports as strings.
 */
package ckm.dragon.tiger;

import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.junit.Test;

public class SlotMachineTest {

    /** A machine that draws the given symbols, with 1000 coins, a bet of 10 and a 5000 jackpot. */
    private static SlotMachine drawing(Integer... symbols) {
        ArrayDeque<Integer> draws = new ArrayDeque<>(Arrays.asList(symbols));
        // Only randomSymbol is overridden, so spin's own logic runs on the queued symbols; a spin
        // that needs more symbols than were queued throws NoSuchElementException.
        SlotMachine machine = new SlotMachine() {
            @Override
            public int randomSymbol() {
                return draws.remove();
            }
        };
        machine.setCoins(1000);
        machine.setBet(10);
        machine.setJackpot(5000);
        return machine;
    }

    private static void assertOutcome(SlotMachine machine, boolean won, int lastWin, int coins, int jackpot) {
        assertEquals(won, machine.isWon());
        assertEquals(String.valueOf(lastWin), machine.getLastWin());
        assertEquals(String.valueOf(coins), machine.getCoins());
        assertEquals(String.valueOf(jackpot), machine.getJackpot());
    }

    @Test
    public void sevensPayFiveTimesTenTimesOrTheJackpot() {
        // 7,1,2 is one seven, paying 5×10 = 50; 3,7,7 is two sevens, paying 10×10 = 100; 7,7,7
        // pays the 5000 jackpot and resets it to 0. Coins go 1000 → 1050 → 1150 → 6150, and
        // winning spins never deduct the bet.
        SlotMachine machine = drawing(7, 1, 2, 3, 7, 7, 7, 7, 7);
        machine.spin();
        assertOutcome(machine, true, 50, 1050, 5000);
        machine.spin();
        assertOutcome(machine, true, 100, 1150, 5000);
        machine.spin();
        assertOutcome(machine, true, 5000, 6150, 0);
        // A reel stopped on symbol 7 rests at position 12, that is, symbol plus 5.
        assertEquals(12, machine.getReelPosition(0));
    }

    @Test
    public void aTriplePaysByItsSymbolAndALossFeedsTheJackpot() {
        // 6,6,6 pays 15×10 = 150 and 1,1,1 pays 2×10 = 20; the losing 1,2,3 then takes 10 coins
        // (1170 → 1160) and adds them to the jackpot (5000 → 5010) with a last win of 0.
        SlotMachine machine = drawing(6, 6, 6, 1, 1, 1, 1, 2, 3);
        machine.spin();
        assertOutcome(machine, true, 150, 1150, 5000);
        machine.spin();
        assertOutcome(machine, true, 20, 1170, 5000);
        // The won flag is reset here, before the losing spin, so the next outcome is checked from
        // false.
        machine.setWon(false);
        machine.spin();
        assertOutcome(machine, false, 0, 1160, 5010);
        // Reel 2 drew symbol 3, which rests at position 8.
        assertEquals(8, machine.getReelPosition(2));
    }

    @Test
    public void theBetMovesCoinsInStepsOfFiveWithinFiveToAHundred() {
        SlotMachine machine = drawing();
        // The bet is held within 5..100: decreasing at 5 and increasing at 100 change nothing, and
        // every 5-step moves 5 coins out of or back into coins.
        machine.setBet(5);
        machine.decreaseBet();
        assertEquals("5", machine.getBet());
        assertEquals("1000", machine.getCoins());
        machine.increaseBet();
        assertEquals("10", machine.getBet());
        assertEquals("995", machine.getCoins());
        machine.setBet(100);
        machine.increaseBet();
        assertEquals("100", machine.getBet());
        machine.decreaseBet();
        assertEquals("95", machine.getBet());
        assertEquals("1000", machine.getCoins());
    }
}
