// Stand-in for Brigadier's com.mojang.brigadier.exceptions.BuiltInExceptions: the parser's own error messages.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions {
    /**
     * All four number kinds share this type and the one below, and the message starts with Value,
     * unlike Brigadier, which has a type per kind and names Integer, Long, Float or Double.
     */
    private static final Dynamic2CommandExceptionType TOO_LOW = new Dynamic2CommandExceptionType((found, min) -> new LiteralMessage("Value must not be less than " + min + ", found " + found));
    private static final Dynamic2CommandExceptionType TOO_HIGH = new Dynamic2CommandExceptionType((found, max) -> new LiteralMessage("Value must not be more than " + max + ", found " + found));
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(expected -> new LiteralMessage("Expected literal " + expected));
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    public Dynamic2CommandExceptionType integerTooLow() { return TOO_LOW; }

    public Dynamic2CommandExceptionType integerTooHigh() { return TOO_HIGH; }

    public Dynamic2CommandExceptionType longTooLow() { return TOO_LOW; }

    public Dynamic2CommandExceptionType longTooHigh() { return TOO_HIGH; }

    public Dynamic2CommandExceptionType doubleTooLow() { return TOO_LOW; }

    public Dynamic2CommandExceptionType doubleTooHigh() { return TOO_HIGH; }

    public Dynamic2CommandExceptionType floatTooLow() { return TOO_LOW; }

    public Dynamic2CommandExceptionType floatTooHigh() { return TOO_HIGH; }

    public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }

    public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }

    public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }

    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return EXPECTED_SEPARATOR; }

    /** Expected some kind of value ("int", "quote", ...) at the cursor. */
    public SimpleCommandExceptionType readerExpected(String kind) { return new SimpleCommandExceptionType(new LiteralMessage("Expected " + kind)); }

    /** The text read at the cursor is not a valid value of that kind. */
    public SimpleCommandExceptionType readerInvalid(String kind, String value) {
        // Each call builds a new exception type here, unlike Brigadier's fixed per-kind types such
        // as readerInvalidInt, which take the bad value as their argument.
        return new SimpleCommandExceptionType(new LiteralMessage("Invalid " + kind + " '" + value + "'"));
    }
}
