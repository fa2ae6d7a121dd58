/*
 * Builds the JSON body of a share request from procedure parameters. The constructor picks one of
 * two modes. Single-share uses the top-level UserEmail, GroupId and AccessLevel parameters.
 * Multi-share parses a JSON array from MultiShareAggregate. build first checks that email-only
 * parameters appear only when SendEmail is true. It then writes one or more entries under /json[i]
 * into the shared JsonBuilder and returns its text. In multi-share mode ShareCounter is called
 * once per array object and supplies the index for each entry.
 */
package ZenneVia;

import java.util.Hashtable;

public final class ShareRequestBuilder {
    /**
     * The order matters to checkEmailFields, which puts "and " before the last name.
     */
    private static final String[] EMAIL_FIELDS = { "CcMe", "EmailSubject", "EmailMessage" };

    private final RequestContext request;
    private final ParameterSource params;
    private final JsonBuilder json;
    private final ShareMode mode;

    enum ShareMode { SINGLE_SHARE, MULTI_SHARE }

    public ShareRequestBuilder(RequestContext request, ParameterSource params) throws ProcedureException {
        this.request = request;
        this.params = params;
        json = new JsonBuilder();
        // Resolved once here, so an invalid parameter mix fails on construction before build is
        // called.
        mode = resolveMode(params);
    }

    private static ShareMode resolveMode(ParameterSource params) throws ProcedureException {
        String userEmail = params.get("UserEmail");
        String groupId = params.get("GroupId");
        String accessLevel = params.get("AccessLevel");

        // Any one of the three single-share parameters selects single-share mode.
        boolean hasSingleShareParameters = !StringUtils.isNullOrEmpty(userEmail) || !StringUtils.isNullOrEmpty(groupId) || !StringUtils.isNullOrEmpty(accessLevel);
        boolean hasMultiShareParameters = !StringUtils.isNullOrEmpty(params.get("MultiShareAggregate"));

        boolean bothModes = hasSingleShareParameters && hasMultiShareParameters;
        boolean neitherMode = !hasSingleShareParameters && !hasMultiShareParameters;

        // Exactly one group must be present; having both groups or neither is rejected.
        if (bothModes || neitherMode) {
            throw ErrorFactory.create(
                    "Invalid configuration for executing the stored procedure."
                            + " Either the following group of parameters: 'UserEmail', 'GroupId', and 'AccessLevel';"
                            + " or the following group of parameters: 'MultiShareAggregate';"
                            + " must be specified, but not both.");
        }

        return hasSingleShareParameters ? ShareMode.SINGLE_SHARE : ShareMode.MULTI_SHARE;
    }

    public String build() throws ProcedureException {
        String sendEmailValue = params.get("SendEmail");
        // SendEmail defaults to false when missing, so the email fields are checked unless it is
        // explicitly true.
        boolean sendEmail = StringUtils.toBoolean(sendEmailValue, false);
        if (!sendEmail) {
            checkEmailFields();
        }

        if (mode == ShareMode.SINGLE_SHARE) {
            addSingleShare();
        } else {
            addMultiShares();
        }

        return json.toString();
    }

    private void checkEmailFields() throws ProcedureException {
        StringBuilder strBuilder = new StringBuilder();
        
        // With all three fields set the list reads 'CcMe', 'EmailSubject', and 'EmailMessage',
        // which is inserted into the error message.
        for (int i = 0; i < EMAIL_FIELDS.length; i++) {
            String fieldName = EMAIL_FIELDS[i];
            if (!StringUtils.isNullOrEmpty(params.get(fieldName))) {
                if (i == (EMAIL_FIELDS.length - 1)) {
                    strBuilder.append("and ");
                }

                strBuilder.append("'").append(fieldName).append("'");

                if (i != (EMAIL_FIELDS.length -1)) {
                    strBuilder.append(", ");
                }
            }
        }

        if (strBuilder.length() > 0) {
            throw ErrorFactory.create("Invalid configuration for executing the stored procedure."
                            + " The {0} parameters can only be used when the 'SendEmail' parameter is set to true.",
                            strBuilder.toString());
        }
    }

    private void addSingleShare() throws ProcedureException {
        addShareEntry(params, 0);
        addMessageFields(params, 0);
    }

    private void addMultiShares() throws ProcedureException {
        // Strictness is turned off before parsing, and mappings bind each JSON field path to the
        // parameter name read by addShareEntry.
        JsonStreamFilter filter = new JsonStreamFilter(new JsonFactory().create());
        filter.setStrict(false);
        
        Hashtable paths = new Hashtable();
        paths.put("/json/userEmail", "UserEmail");
        paths.put("/json/groupId", "GroupId");
        paths.put("/json/accessLevel", "AccessLevel");
        filter.setMappings(paths);
        
    	ShareCounter count = new ShareCounter(this);
        filter.setVisitor( count );
        // Parsing drives ShareCounter.visit for each object under /json, which writes entries as
        // it goes.
        filter.parse( params.get( "MultiShareAggregate" ), "/json" );

        // The counter starts at -1 and increments before each visit, so it is still negative only
        // when no object was visited.
        if (count.count < 0) {
            throw ErrorFactory.create("Invalid configuration for the 'MultiShareAggregate' parameter."
                            + " The JSON array must contain at least one share object, but found none.");
        }
    }

    private void addShareEntry(ParameterSource obj, int index) throws ProcedureException {
        // index is zero-based for JSON paths; messages show it one-based, so the first object is
        // #1.
        int currentItem = index + 1; // 1-based number of the json object, used in messages
        String userEmail = obj.get("UserEmail");
        boolean hasEmail = !StringUtils.isNullOrEmpty(userEmail);

        String groupId = obj.get("GroupId");
        boolean hasGroupId = !StringUtils.isNullOrEmpty(groupId);

        // Exactly one of email or group id is required; the error wording depends on the mode.
        if (hasEmail && hasGroupId || !hasEmail && !hasGroupId) {
            if (mode == ShareMode.MULTI_SHARE) {
                throw ErrorFactory.create(
                    "Invalid configuration for the 'MultiShareAggregate' parameter."
                        + " Either the 'userEmail' field or the 'groupId' field must be specified (but not both)."
                        + " [JSON object #{0}]",
                        currentItem);
            } else {
                throw ErrorFactory.create(
                        "Invalid configuration for executing the stored procedure."
                                + " Either the '{0}' parameter or the '{1}' parameter (only one of them) must be specified.",
                                "UserEmail", "GroupId");
            }
        }

        if (hasEmail) {
            // The user email is written under the key email, not userEmail.
            json.set("/json[" + index + "]/email", userEmail, JsonTreeNode.STRING);
        } else {
            json.set("/json[" + index + "]/groupId", groupId, JsonTreeNode.STRING);
        }

        String accessLevel = obj.get("AccessLevel");
        if (StringUtils.isNullOrEmpty(accessLevel)) {
            if (mode == ShareMode.MULTI_SHARE) {
                throw ErrorFactory.create(
                    "Invalid configuration for the 'MultiShareAggregate' parameter."
                        + " The 'accessLevel' field wasn't specified."
                        + " [JSON object #{0}]", currentItem);
            } else {
                throw ErrorFactory.create(
                        "Invalid configuration for executing the stored procedure."
                                + " The 'AccessLevel' parameter must be specified when sharing with a single user or group.");
            }
        }

        // Only multi-share entries are checked against the allowed levels; a single share accepts
        // any non-empty access level.
        if (mode == ShareMode.MULTI_SHARE) {
            checkAccessLevel(accessLevel, currentItem);
        }

        json.set("/json[" + index + "]/accessLevel", accessLevel, JsonTreeNode.STRING);
    }

    private void checkAccessLevel(String candidate, int currentItem) throws ProcedureException {
        String operationName = params.get("operationName");
        // Requires a DataConnection stored under the request attribute "connection" and the
        // operationName parameter to find the AccessLevel column metadata.
        ColumnSet shareMetadata = SheetHelper.getSheetInfo((DataConnection) request.getAttribute("connection"), operationName);
        ColumnInfo responseMetadata = shareMetadata.getColumn("AccessLevel");
        String availableLevels = responseMetadata.getAttribute("values");
        // The candidate is looked up in the column's "values" attribute, and the same attribute
        // text is shown in the error message.
        boolean isCorrect = StringUtils.listContains(availableLevels, candidate, false);
        if (!isCorrect) {
            throw ErrorFactory.create(
                    "Invalid configuration for the 'MultiShareAggregate' parameter."
                            + " Only the following values are allowed for the 'accessLevel' field: '{0}'."
                            + " [JSON object #{1}]",
                            availableLevels, currentItem);
        }
    }

    private void addMessageFields(ParameterSource obj, int index) throws ProcedureException {
        String cc = obj.get("CcMe");
        // ccMe is written with the boolean node type, subject and message as strings.
        json.set("/json[" + index + "]/ccMe", cc, JsonTreeNode.BOOLEAN);

        String subject = obj.get("EmailSubject");
        json.set("/json[" + index + "]/subject", subject, JsonTreeNode.STRING);

        String message = obj.get("EmailMessage");
        json.set("/json[" + index + "]/message", message, JsonTreeNode.STRING);
    }

    class ShareCounter implements JsonVisitor {	
        private final ShareRequestBuilder owner;
        /**
         * Starts at -1 so that the first increment in visit yields index 0.
         */
        public int count = -1;
    	
        public ShareCounter(ShareRequestBuilder builder) {
            owner = builder;
    	}

        @Override
        public void visit(RequestContext reader) throws ProcedureException {
            count++;
            ParameterSource obj = reader.getParameters();

            // The entry comes from the parsed object, while the message fields come from the
            // builder's top-level parameters, so every entry gets the same email settings.
            owner.addShareEntry(obj, count);
            owner.addMessageFields(owner.params, count);
        }
    }
}
