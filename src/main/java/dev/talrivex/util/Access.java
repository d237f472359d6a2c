package dev.talrivex.util;

import dev.talrivex.TalriVexPlugin;

import org.bukkit.command.CommandSender;

/**
 * Проверка прав с учётом Хелпера.
 *
 * <p>Хелпер (право {@code sms.Helper}) может использовать команды из списка
 * helper-команд конфига.</p>
 */
public final class Access {

    private Access() { }

    /**
     * Может ли отправитель выполнить команду {@code command} (имя из списка helper-команд).
     */
    public static boolean canUse(TalriVexPlugin plugin, CommandSender sender, String command) {
        // True only when the sender has sms.Helper and the helper-command list contains this exact
        // name; every other case returns false.
        if (sender.hasPermission("sms.Helper")
                && plugin.cfg().getHelperCommands().contains(command)) {
            return true;
        }
        return false;
    }
}
