/*
 * Checks the refusal messages of the commands and of the statistics GUI buttons. Each test starts
 * a fresh server. After the plug-in has loaded, Alex joins as an operator, Bob joins as a
 * non-operator and the console creates E1.
 */
package ru.caltanex.promoplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ErrorPathsTest {
    private TestServer test;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer();
        test.run("join Alex op", "join Bob", "createpromocod E1");
    }

    @AfterEach
    void stop() {
        test.server.stop();
    }

    @Test
    void playersWithoutPermissionAreRefused() {
        // Bob has no attached permissions, and an unattached one defaults to the operator flag, so
        // every check fails for him.
        test.expect("[Bob] У вас нет прав для использования этой команды!", "as Bob createpromocod X");
        test.expect("[Bob] У вас нет прав для просмотра статистики!", "as Bob exitpromocod E1");
        test.expect("[Bob] У вас нет прав для использования этой команды!", "as Bob promopurchase Bob E1 10");
        test.expect("[Bob] У вас нет прав для перезагрузки конфигурации!", "as Bob promoreload");
        test.expect("[Bob] У вас нет прав для экспорта!", "as Bob promoexport E1");
        test.expect("[Bob] У вас нет прав для сброса статистики!", "as Bob promoreset E1");
    }

    @Test
    void guiButtonsNeedTheirPermissions() {
        // Bob gets only promo.view; the clicks on the export, toggle, reset and delete slots below
        // must each still be refused.
        test.server.getPlayer("Bob").addAttachment(test.plugin, "promo.view", true);
        // The purchase gives E1 data, so the export refusal comes from the permission and not from
        // an empty record.
        test.run("promopurchase Bob E1 10", "as Bob exitpromocod E1");
        test.expect("[Bob] У вас нет прав для экспорта!", "click Bob 45");
        test.expect("[Bob] У вас нет прав для редактирования!", "click Bob 49");
        test.expect("[Bob] У вас нет прав для сброса статистики!", "click Bob 50");
        test.expect("[Bob] У вас нет прав для удаления!", "click Bob 51");
        // E1 is still active, which shows that the refused toggle and delete changed nothing.
        assertTrue(test.plugin.getSQLiteManager().loadPromoCode("E1").isActive());
    }

    @Test
    void missingOrBadArgumentsAreRefused() {
        test.expect("[Console] Использование: /createpromocod <название> [template]", "createpromocod");
        test.expect("[Alex] Использование: /promocod <название>", "as Alex promocod");
        test.expect("[Alex] Использование: /exitpromocod <название>", "as Alex exitpromocod");
        test.expect("[Console] Использование: /promopurchase <игрок> <промокод> <сумма>", "promopurchase Alex E1");
        test.expect("[Console] Использование: /promoexport <название>", "promoexport");
        test.expect("[Console] Использование: /promoreset <название>", "promoreset");
        // The console gets the player-only refusal even when it names an existing code.
        test.expect("[Console] Эту команду может использовать только игрок!", "promocod E1");
        test.expect("[Console] Эту команду может использовать только игрок!", "exitpromocod E1");

        // A hyphen makes the name fail the naming rule; only the start of the message is matched.
        test.expect("[Console] Название промокода должно содержать только", "createpromocod bad-name");
        test.expect("[Console] Промокод E1 уже существует!", "createpromocod E1");
        test.expect("[Console] Неверная сумма: abc", "promopurchase Alex E1 abc");
        test.expect("[Console] Сумма должна быть больше 0!", "promopurchase Alex E1 0");
    }

    @Test
    void unknownInactiveUsedUpAndRepeatedCodesAreRefused() {
        test.expect("[Alex] Промокод NOPE не найден!", "as Alex promocod NOPE");
        test.expect("[Alex] Промокод NOPE не найден!", "as Alex exitpromocod NOPE");
        test.expect("[Console] Промокод NOPE не найден!", "promopurchase Alex NOPE 10");
        test.expect("[Console] Промокод NOPE не найден!", "promoreset NOPE");

        // Bob's second use of S1 is refused as a repeat activation.
        test.run("createpromocod S1 starter", "as Bob promocod S1");
        test.expect("[Bob] Вы уже активировали промокод S1!", "as Bob promocod S1");
        // E1 has the default limit of one use, so Alex's use leaves nothing for Bob.
        test.run("as Alex promocod E1");
        test.expect("[Bob] Промокод E1 уже использован максимальное количество раз!", "as Bob promocod E1");

        // Slot 49 of the statistics GUI toggles E1 off. Alex has also used up E1 but is told it is
        // inactive, so that check comes first.
        test.run("as Alex exitpromocod E1", "click Alex 49");
        test.expect("[Alex] Промокод E1 неактивен!", "as Alex promocod E1");
        test.expect("[Console] Промокод E1 неактивен!", "promopurchase Alex E1 10");
    }

    @Test
    void secondDailyClaimAndExportWithoutDataAreRefused() {
        test.run("as Alex dailyreward");
        test.expect("[Alex] Вы уже получили ежедневную награду сегодня!", "as Alex dailyreward");
        // E1 has no purchases, so both the console export and the GUI export button report no
        // data.
        test.expect("[Console] Нет данных для экспорта промокода E1", "promoexport E1");
        test.expect("[Alex] Нет данных для экспорта!", "as Alex exitpromocod E1", "click Alex 45");
    }
}
