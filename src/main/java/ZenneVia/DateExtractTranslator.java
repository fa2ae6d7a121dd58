/*
 * Rewrites an EXTRACT call into DATEPART calls. accepts admits only a function named EXTRACT (any
 * case) with two arguments, and translate reads the unit from the first argument and the date
 * expression from the second. A single unit becomes one DATEPART call. A compound unit such as
 * HOUR_SECOND becomes nested arithmetic of the form first * factor + second, built by multiplyAdd
 * and extractWithUnit. The result carries the call's own alias, or "EXTRACT" when it has none.
 */
package ZenneVia;

final class DateExtractTranslator implements FunctionTranslator {
/**
 * These literals are static, so the same instances become DATEPART first arguments in every tree
 * this class builds.
 */
private static final SqlLiteral secondPart = new SqlLiteral( new TypedValue(DataType.STRING, "SECOND") );
private static final SqlLiteral minutePart = new SqlLiteral( new TypedValue(DataType.STRING, "MINUTE") );
private static final SqlLiteral hourPart = new SqlLiteral( new TypedValue(DataType.STRING, "HOUR") );
private static final SqlLiteral dayPart = new SqlLiteral( new TypedValue(DataType.STRING, "DAY") );
private static final SqlLiteral weekPart = new SqlLiteral( new TypedValue(DataType.STRING, "WEEK") );	
private static final SqlLiteral monthPart = new SqlLiteral( new TypedValue(DataType.STRING, "MONTH") );
private static final SqlLiteral quarterPart = new SqlLiteral( new TypedValue(DataType.STRING, "QUARTER") );
private static final SqlLiteral yearPart = new SqlLiteral( new TypedValue(DataType.STRING, "YEAR") );
private static final SqlLiteral microsecondPart = new SqlLiteral( new TypedValue(DataType.STRING, "MICROSECOND") );
/**
 * Multipliers that shift the parts already combined left before the next part is added: 100 makes
 * room for a two-digit part, 1000000 for a six-digit microsecond part.
 */
private static final SqlLiteral microsecondFactor = new SqlLiteral( new TypedValue(DataType.NUMBER, "1000000") );
private static final SqlLiteral hundredFactor = new SqlLiteral( new TypedValue(DataType.NUMBER, "100") );

public DateExtractTranslator() {
}

@Override
public SqlExpression translate( SqlExpression l_exp ) throws Exception {
    // The cast and the two get calls depend on accepts having passed a FunctionCall with exactly
    // two arguments.
    FunctionCall ic = (FunctionCall)l_exp;
    // The unit is compared case-sensitively below, so a lower-case unit fails every named branch
    // and ends in the error from datePartFunction.
    String unit = ic.getArguments().get(0)
                    .getValue().asString("");
    SqlExpression exp = ic.getArguments().get(1);
    // Example: minute 5, second 42, microsecond 123 gives (5*100+42)*1000000+123 = 542000123.
    if(unit.equals("MINUTE_MICROSECOND")) {
        FunctionCall minute = datePart("MINUTE", exp);
        FunctionCall sec = datePart("SECOND", exp);
        FunctionCall micro = datePart("MICROSECOND", exp);
        // Only the outermost expression takes a name; the inner multiplyAdd results are left
        // unnamed.
        if(ic.hasAlias()) {
            return extractWithUnit(multiplyAdd(minute, sec, hundredFactor), micro, microsecondFactor, ic.getAlias());
        }
        return extractWithUnit(multiplyAdd(minute, sec, hundredFactor), micro, microsecondFactor, "EXTRACT");    	
    }
    else if(unit.equals("HOUR_MICROSECOND")) {
        // Nesting is left-deep: ((hour*100+minute)*100+second)*1000000+micro, so hour 13, minute
        // 5, second 42, micro 7 gives 130542000007.
        FunctionCall hour = datePart("HOUR", exp);
        FunctionCall minute = datePart("MINUTE", exp);
        FunctionCall sec = datePart("SECOND", exp);
        FunctionCall micro = datePart("MICROSECOND", exp);
        if(ic.hasAlias()) {
            return extractWithUnit(multiplyAdd(multiplyAdd(hour, minute, hundredFactor), sec, hundredFactor), micro, microsecondFactor, ic.getAlias());
        }
        return extractWithUnit(multiplyAdd(multiplyAdd(hour, minute, hundredFactor), sec, hundredFactor), micro, microsecondFactor, "EXTRACT");    	
    }
    else if(unit.equals("HOUR_SECOND")) {
        // Hour 13, minute 5, second 42 gives (13*100+5)*100+42 = 130542.
        FunctionCall hour = datePart("HOUR", exp);
        FunctionCall minute = datePart("MINUTE", exp);
        FunctionCall sec = datePart("SECOND", exp);
        if(ic.hasAlias()) {
            return extractWithUnit(multiplyAdd(hour, minute, hundredFactor), sec, hundredFactor, ic.getAlias());
        }
        return extractWithUnit(multiplyAdd(hour, minute, hundredFactor), sec, hundredFactor, "EXTRACT");
    }
    else if(unit.equals("DAY_MICROSECOND")) {
        // Day, hour, minute and second are packed two digits each before the microsecond part is
        // added with the 1000000 factor.
        FunctionCall day = datePart("DAY", exp);
        FunctionCall hour = datePart("HOUR", exp);
        FunctionCall minute = datePart("MINUTE", exp);
        FunctionCall sec = datePart("SECOND", exp);
        FunctionCall micro = datePart("MICROSECOND", exp);
        if(ic.hasAlias()) {
            return extractWithUnit(multiplyAdd(multiplyAdd(multiplyAdd(day, hour, hundredFactor), minute, hundredFactor), sec, hundredFactor), micro, microsecondFactor, ic.getAlias());
        }
        return extractWithUnit(multiplyAdd(multiplyAdd(multiplyAdd(day, hour, hundredFactor), minute, hundredFactor), sec, hundredFactor), micro, microsecondFactor, "EXTRACT");
    }
    else if(unit.equals("DAY_SECOND")) {
        FunctionCall day = datePart("DAY", exp);
        FunctionCall hour = datePart("HOUR", exp);
        FunctionCall minute = datePart("MINUTE", exp);
        FunctionCall sec = datePart("SECOND", exp);
        if(ic.hasAlias()) {
            return extractWithUnit(multiplyAdd(multiplyAdd(day, hour, hundredFactor), minute, hundredFactor), sec, hundredFactor, ic.getAlias());
        }
        return extractWithUnit(multiplyAdd(multiplyAdd(day, hour, hundredFactor), minute, hundredFactor), sec, hundredFactor, "EXTRACT");
    }
    else if(unit.equals("DAY_MINUTE")) {
        FunctionCall day = datePart("DAY", exp);
        FunctionCall hour = datePart("HOUR", exp);
        FunctionCall minute = datePart("MINUTE", exp);
        if(ic.hasAlias()) {
            return extractWithUnit(multiplyAdd(day, hour, hundredFactor), minute, hundredFactor, ic.getAlias());
        }
        return extractWithUnit(multiplyAdd(day, hour, hundredFactor), minute, hundredFactor, "EXTRACT");
    }
    else if(unit.indexOf("_") == -1) {
        if(ic.hasAlias()) {
            return datePartFunction(ic.getAlias(), unit, exp);
        }
        return datePartFunction("EXTRACT", unit, exp);	
    }
    else { // Any other case with _
        // Other compound units, such as HOUR_MINUTE, land here; a unit like A_B_C splits into
        // three parts and is rejected.
        String[] part = StringUtils.split(unit, "_");
        if(part.length != 2) {
            throw SqlExceptions.create(
                new SqlMessage(MessageFormatter.format("The '{0}' value for parameter {1} in function '{2}' is invalid.", unit, "part", "EXTRACT")));
        }

        FunctionCall first = datePart(part[0], exp);
        FunctionCall second = datePart(part[1], exp);
        
        // Only a trailing MICROSECOND part needs the six-digit shift, e.g. SECOND_MICROSECOND with
        // 42 and 123 gives 42*1000000+123 = 42000123; any other pair uses 100, so HOUR_MINUTE 13
        // and 5 gives 1305.
        SqlLiteral multiply = "MICROSECOND".equals(part[1])?microsecondFactor:hundredFactor;
        if(ic.hasAlias()) {
            return extractWithUnit(first, second, multiply, ic.getAlias());
        }
        return extractWithUnit(first, second, multiply, "EXTRACT");
    }
}

//--------------------------------------------------------------------------------------------	
private FunctionCall datePart( String l_part, SqlExpression l_exp ) throws Exception {
	return datePartFunction(null, l_part, l_exp);
}

/**
 * Picks the shared literal for the part name, then appends the date expression as the second
 * argument. A null l_extract builds an unnamed call for use inside arithmetic.
 */
private FunctionCall datePartFunction(String l_extract, String l_part, SqlExpression l_exp) throws Exception {
	ArgList<SqlExpression> args = 
	    new ArgList<SqlExpression>();
	if(l_part.equals("MICROSECOND")) {
	    args.add(microsecondPart);
	}
	else if(l_part.equals("SECOND")) {
	    args.add(secondPart);
	}
	else if(l_part.equals("MINUTE")) {
	    args.add(minutePart);
	}
	else if(l_part.equals("HOUR")) {
	    args.add(hourPart);
	}
	else if(l_part.equals("DAY")) {
	    args.add(dayPart);
	}
	else if(l_part.equals("WEEK")) {
	    args.add(weekPart);
	}
	else if(l_part.equals("MONTH")) {
	    args.add(monthPart);
	}
	else if(l_part.equals("QUARTER")) {
	    args.add(quarterPart);
	}
	else if(l_part.equals("YEAR")) {
	    args.add(yearPart);
	}
	else {
	    throw SqlExceptions.create(
	        new SqlMessage(MessageFormatter.format("The '{0}' value for parameter {1} in function '{2}' is invalid.", l_part, "part", "EXTRACT")));
	}
	args.add(l_exp);
	if(l_extract != null) {
	    return new FunctionCall("DATEPART", l_extract, args);
	}
	return new FunctionCall("DATEPART", args);
}

private SqlExpression multiplyAdd( SqlExpression l_exp1, SqlExpression l_exp2, SqlLiteral l_factor ) {
	return extractWithUnit(l_exp1, l_exp2, l_factor, null);
}

/**
 * Builds l_exp1 * l_factor + l_exp2; a null alias leaves the sum bare so multiplyAdd can nest it,
 * otherwise it is wrapped as a named result.
 */
private SqlExpression extractWithUnit( SqlExpression l_exp1, SqlExpression l_exp2, SqlLiteral l_factor, String l_alias ) {
	BinaryExpression first = new BinaryExpression( Operator.MULTIPLY, l_exp1, l_factor );
	BinaryExpression sum = new BinaryExpression( Operator.PLUS, first, l_exp2 );
	if( l_alias == null ){ 
	   return sum;
	}  
	return new NamedFunction( l_alias, sum );
}

@Override
public boolean accepts( SqlExpression l_exp ) {
    if( !(l_exp instanceof FunctionCall) ) {
    	return false;
    }
    FunctionCall c = (FunctionCall) l_exp;
    // The argument count must be exactly two, because translate reads indexes 0 and 1 without
    // further checks.
    return StringUtils.equalsIgnoreCase( "EXTRACT", c.getName() ) && 
                2 == c.getArguments().size();
}
}
