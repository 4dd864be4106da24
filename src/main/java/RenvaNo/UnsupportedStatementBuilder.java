package RenvaNo;

final class UnsupportedStatementBuilder extends StatementBuilderBase
{
    /**
     * Always fails, since the statement is not supported.
     *
     * @return never returns normally
     *
     * @throws Exception always, reporting the unsupported statement
     */
    @Override
    protected ExecutionPlan buildPlan() throws Exception
    {
        // The SQL text goes into the message so the caller can see which statement was rejected.
        throw ExceptionConverter.convert(Messages
            .buildMessage("The SQL statement '{0}' is not supported.",
                context.getSql())
            .withCode(393220)
            .build());
    }
}
