// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier, real one with the game): a parse or command error with its place.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    // the message with where it happened: "... at position 4: /ch x<--[HERE]"
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int at = Math.min(cursor, input.length());
        String before = at > CONTEXT_AMOUNT ? "..." + input.substring(at - CONTEXT_AMOUNT, at) : input.substring(0, at);
        return rawMessage + " at position " + cursor + ": " + before + "<--[HERE]";
    }

    public Message getRawMessage() {
        return () -> rawMessage;
    }
}
