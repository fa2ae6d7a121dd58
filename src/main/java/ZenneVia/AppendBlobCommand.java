/*
 * Appends one chunk of binary data to a parameter of a prepared statement, so a large value can
 * arrive over several requests. The statement is looked up by the request id, and the new chunk is
 * concatenated after whatever bytes the parameter already holds.
 */
package ZenneVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class AppendBlobCommand extends DatabaseCommandBase {
    private final StatementRegistry statements;

    public AppendBlobCommand(CommandContext context, ServerSession session, StatementRegistry statements) {
        super(session, context);
        this.statements = statements;
    }

    @Override
    public ExecutionResult execute(ExecutionRequest request) throws Exception {
        context.log(2, session.getId(), ExecutionRequest.typeName(request.getType()) + " " + request.getId());
        PreparedStatementEntry entry = this.statements.get(request.getId());
        if (entry == null) {
            throw SqlExceptions.create(new SqlMessage(MessageFormatter.format("No prepared SQL statement.")));
        } else {
            int param = request.getParamId();
            byte[] data = request.getData();
            // A parameter index out of range or null data is ignored without error and still
            // yields an empty result. For example, 3 stored bytes plus a 2-byte chunk leave a
            // 5-byte value.
            if (param > -1 && param < entry.params.length && data != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                try {
                    byte[] prev = (byte[])entry.values[param];
                    if (prev != null) {
                        stream.write(prev);
                    }

                    stream.write(data);
                    entry.values[param] = stream.toByteArray();
                } finally {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }

                }
            }

            return new EmptyResult();
        }
    }
}
