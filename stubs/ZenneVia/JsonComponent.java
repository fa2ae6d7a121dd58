// Stand-in for the outside JSON writer component that JsonWriterAdapter drives; the JSON is written by Jackson.
package ZenneVia;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.SerializedString;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes each message sent as one JSON value on its own line: a message of only a text as a JSON string, any other
 * as an object {"type", "key", "category", "value"}, the names the wrapper gives them. The JSON written so far is
 * kept as the setting "OutputData" (the output twin of the wrapper's InputData); the other settings are kept too.
 */
public class JsonComponent extends SettingsEngine {
    private final StringWriter output = new StringWriter();
    private final JsonGenerator generator;

    public JsonComponent(WriterEvents events, Object owner) {
        try {
            this.generator = new com.fasterxml.jackson.core.JsonFactory().createGenerator(this.output);
        } catch (IOException e) {
            throw new ApiException(e);
        }
        this.generator.setRootValueSeparator(new SerializedString("\n"));
    }

    public void setAutoFlush(boolean value) { set("AutoFlush", value); }

    public void setOutputFile(String value) { set("OutputFile", value); }

    public void setIndentLevel(int value) { set("IndentLevel", value); }

    public void setInputData(String value) { set("InputData", value); }

    public void setOverwrite(boolean value) { set("Overwrite", value); }

    public void setValidationMode(int value) { set("ValidationMode", value); }

    public void setTimeout(int value) { set("Timeout", value); }

    public void send(TextMessage message) {
        try {
            if (message.code == 0 && message.arg1 == null && message.arg2 == null) {
                this.generator.writeString(message.text);
            } else {
                this.generator.writeStartObject();
                this.generator.writeNumberField("type", message.code);
                this.generator.writeStringField("key", message.text);
                this.generator.writeStringField("category", message.arg1);
                this.generator.writeStringField("value", message.arg2);
                this.generator.writeEndObject();
            }
            this.generator.flush();
            set("OutputData", this.output.toString());
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}
