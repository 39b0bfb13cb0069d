/*
 * Drives whole battles with key presses on the running game and checks their results: hits,
 * escapes, spells, items, level-ups, rewards, bosses and scripted fights. Each test calls newGame,
 * which fixes the rolls so that no encounter comes by itself. meetRandomBattle or a dialogue then
 * starts a battle, and command and attackFirstEnemy step the command ring. All tests share one
 * started game, so each one resets through newGame instead of relying on where the last test
 * ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest extends GameHarness {

    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    /**
     * The test's sign that the battle waits for a command: state 50 and battleState 119 on the
     * player's turn.
     */
    private static final Condition PLAYER_CHOOSES = new Condition() {
        public boolean holds() {
            return game.state == 50 && game.battleState == 119 && game.battle.playerTurn;
        }
    };

    /**
     * Also true once the battle is left, lost (107) or showing a level-up (109), so a final attack
     * does not wait out the timeout.
     */
    private static final Condition BATTLE_OVER_OR_PLAYER_CHOOSES = new Condition() {
        public boolean holds() {
            return game.state != 50 || game.battleState == 107 || game.battleState == 109 || PLAYER_CHOOSES.holds();
        }
    };

    /** Lets the walk's counter run out with a roll that always meets a battle of the first monsters. */
    private static void meetRandomBattle() throws Exception {
        // Both values are set before the key, so the frames that the press lets run already see
        // them.
        GameEngine.random = fixed(0);
        RPGMidlet.tickCount = 20;
        press(RIGHT_SOFT);
        waitFor("the battle", PLAYER_CHOOSES);
    }

    /** Command c (0 attack, 1 item, 2 escape, 3 skill) from the command ring. */
    private static void command(int c) throws Exception {
        // Each RIGHT moves one place round the ring from attack, so c presses reach command c.
        for (int i = 0; i < c; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    private static void attackFirstEnemy() throws Exception {
        command(0);
        // The second FIRE confirms the target, the first enemy.
        press(FIRE);
        waitFor("the attack and the enemies' turn", BATTLE_OVER_OR_PLAYER_CHOOSES);
    }

    private static int enemiesStanding() {
        // backOrder, not backUnits, is read as the enemies still standing.
        return game.battle.backOrder.size();
    }

    @Test
    public void randomBattleIsWonAndLeadsBackToTheMap() throws Exception {
        newGame();
        Actor hero = game.party[0];
        meetRandomBattle();
        assertEquals(1, game.battle.frontUnits.size());
        assertEquals(3, game.battle.backUnits.size());

        attackFirstEnemy();
        // One enemy falls per attack and each one left hits for 1: hp goes from 200 to 198, then
        // to 197 with one left; the third attack ends the battle with 3 exp.
        assertEquals(2, enemiesStanding());
        assertEquals(198, hero.hp);
        attackFirstEnemy();
        assertEquals(197, hero.hp);
        attackFirstEnemy();
        waitForState(5);
        assertNull(game.battle);
        assertEquals(53, hero.gold);
        assertEquals(3, hero.exp);
    }

    @Test
    public void defeatShowsGameOverAndAKeyReturnsToTheTitle() throws Exception {
        newGame();
        meetRandomBattle();
        // At 1 hp the enemies' reply is fatal, and battleState 107 is the defeat screen; FIRE then
        // leads to the title with hp back at 200.
        game.party[0].hp = 1;
        attackFirstEnemy();
        assertEquals(107, game.battleState);
        press(FIRE);
        assertEquals(2, game.state);
        assertEquals(200, game.party[0].hp);
    }

    @Test
    public void escapeFailsOrLeavesTheBattle() throws Exception {
        newGame();
        meetRandomBattle();
        // With every roll 1 the escape fails and the three enemies hit for 1 each (200 to 197);
        // with 0 it succeeds.
        GameEngine.random = fixed(1);
        command(2);
        waitFor("the enemies' turn after the failed escape", PLAYER_CHOOSES);
        assertEquals(197, game.party[0].hp);
        GameEngine.random = fixed(0);
        command(2);
        waitForState(5);
        assertNull(game.battle);
    }

    @Test
    public void damageIsAttackAndWeaponAgainstDefenseAndArmourAtLeastOne() throws Exception {
        newGame();
        Actor hero = game.party[0];
        Actor heroine = game.party[1];
        heroine.armor = 12;
        // 50 attack plus a weapon bonus of 5, less 10 defense and an armour bonus of 2, gives 43,
        // and hp drops from 150 to 107.
        assertEquals(50 + 5 - 10 - 2, hero.attack(heroine, -1));
        assertEquals(150 - 43, heroine.hp);
        // Against armour 16 the result is floored at 1, so hp goes from 200 to 199.
        hero.armor = 16;
        assertEquals(1, heroine.attack(hero, -1));
        assertEquals(199, hero.hp);
    }

    @Test
    public void aSpellNeedsItsMpAndHitsEveryEnemy() throws Exception {
        newGame();
        Actor hero = game.party[0];
        meetRandomBattle();
        // With mp short, castSpell spends nothing and the battle returns to the choice with no
        // enemy turn, so hp stays at 200.
        hero.mp = 3;
        command(3);
        press(FIRE);
        press(FIRE);
        waitFor("the choice again", PLAYER_CHOOSES);
        assertEquals(3, hero.mp);
        assertEquals(0, game.battle.frontIndex);
        assertEquals(3, enemiesStanding());
        assertEquals(200, hero.hp);

        // The spell costs 4 (30 to 26) and hits every unit in backUnits, which ends the battle.
        hero.mp = 30;
        command(3);
        press(FIRE);
        press(FIRE);
        assertEquals(26, hero.mp);
        waitForState(5);
        assertEquals(3, hero.exp);
    }

    @Test
    public void anItemHealsTheChosenMemberAndLeavesTheList() throws Exception {
        newGame();
        Actor hero = game.party[0];
        meetRandomBattle();
        // The item restores 100 (50 + 100 = 150), less 1 from each of three enemies gives 147, and
        // the used entry leaves the inventory.
        hero.hp = 50;
        command(1);
        press(FIRE);
        press(FIRE);
        waitFor("the enemies' turn", PLAYER_CHOOSES);
        assertEquals(150 - 3, hero.hp);
        assertEquals(2, hero.inventory.size());
    }

    @Test
    public void aLevelUpShowsItsNoteAndTheNextKeyLeadsToTheMap() throws Exception {
        newGame();
        Actor hero = game.party[0];
        // 9 + 3 exp reach expToNext 10, so gainExp gives level 2, maxHp and hp 220, attack 55 and
        // expToNext 10 + 2*10 = 30.
        hero.exp = 9;
        meetRandomBattle();
        attackFirstEnemy();
        attackFirstEnemy();
        attackFirstEnemy();
        assertEquals(109, game.battleState);
        assertEquals(2, hero.level);
        assertEquals(220, hero.maxHp);
        assertEquals(220, hero.hp);
        assertEquals(55, hero.attack);
        assertEquals(30, hero.expToNext);
        // drawBars clears the note after one paint, so an empty note means it has been shown.
        waitFor("the note shown", new Condition() {
            public boolean holds() {
                return Actor.note.equals("");
            }
        });
        press(FIRE);
        waitForState(5);
    }

    @Test
    public void noEscapeFromABossAndTheDialogueAfterABattleOpens() throws Exception {
        newGame();
        // Every roll is 0, so a boss fight still at state 50 after command 2 shows that escape is
        // refused.
        GameEngine.random = fixed(0);
        changeLevel(3, 21, 3, 1);
        press(FIRE);
        talkThrough();
        waitFor("the boss", PLAYER_CHOOSES);
        assertEquals(101, ((Actor) game.battle.backUnits.elementAt(0)).id);
        command(2);
        waitFor("the choice again", PLAYER_CHOOSES);
        assertEquals(50, game.state);

        // The won fight opens dialogue state 4 at entity 5.
        game.party[0].attack = 5000;
        game.party[1].attack = 5000;
        while (game.state == 50) {
            attackFirstEnemy();
        }
        assertEquals(4, game.state);
        assertEquals(5, game.currentEntity);
        talkThrough();
        assertEquals(5, game.state);
    }

    @Test
    public void experienceAndGoldAreSplitBetweenTwoMembers() throws Exception {
        newGame();
        // On this cell both members fight, and each ends with 7 exp and 54 gold.
        changeLevel(2, 20, 11, 1);
        meetRandomBattle();
        assertEquals(2, game.battle.frontUnits.size());
        while (game.state == 50) {
            attackFirstEnemy();
        }
        assertEquals(7, game.party[0].exp);
        assertEquals(7, game.party[1].exp);
        assertEquals(54, game.party[0].gold);
        assertEquals(54, game.party[1].gold);
    }

    @Test
    public void scriptedBattlesFollowTheirDialogues() throws Exception {
        newGame();
        // The first scripted fight has one monster and leaves column 9 of entity 13 at 1; the
        // second, from (9,20), has three.
        changeLevel(2, 23, 18, 1);
        game.party[0].attack = 5000;
        game.party[1].attack = 5000;
        press(FIRE);
        talkThrough();
        waitFor("the battle", PLAYER_CHOOSES);
        assertEquals(1, game.battle.backUnits.size());
        attackFirstEnemy();
        waitForState(5);
        assertEquals(1, game.map.entities[13][9]);

        place(9, 20, 1);
        press(FIRE);
        talkThrough();
        waitFor("the battle", PLAYER_CHOOSES);
        assertEquals(3, game.battle.backUnits.size());
        while (game.state == 50) {
            attackFirstEnemy();
        }
        assertEquals(4, game.state);
        assertEquals(10, game.currentEntity);
        assertEquals(1, game.map.entities[2][9]);
        // After it, nothing is found facing up at (8,17).
        assertTrue(game.map.findEntity(8, 17, 1) == -1);
    }
}
