/*
 * Checks both rankings: buyers by summed purchases, with Alex at 100 + 10 = 110 ahead of Bob's 50,
 * and top_creators by codes created, with Alex at 2, both printed as decimals.
 */
package ru.caltanex.promoplugin;

import org.junit.jupiter.api.Test;

class LeaderboardTest {
    @Test
    void purchasesRankByTotalAndCreatedCodesCount() throws Exception {
        TestServer test = new TestServer();
        test.run("join Alex op", "as Alex createpromocod T1", "as Alex createpromocod T3",
            "promopurchase Alex T1 100", "promopurchase Alex T1 10", "promopurchase Bob T1 50");

        test.expect("[Alex] #1 Alex 110.0\n[Alex] #2 Bob 50.0\n", "as Alex leaderboard");
        test.expect("[Alex] #1 Alex 2.0\n", "as Alex leaderboard top_creators");
        test.server.stop();
    }
}
