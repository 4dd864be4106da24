/*
 * Extends a streaming token handler so that mapped fields whose values are whole arrays or objects
 * are gathered through parseState and emitted as one field when their closing bracket arrives.
 * handleName decides, from the path, capture paths, field map and alias map, which paths to open
 * on parseState. handleValue remembers the last value while a capture is open. handleToken pushes
 * values into the capture and, when a closing bracket completes it, writes the result to
 * capturedValue or output. emitValue ticks mapped paths off remainingFields. Any exception is
 * stored in failure, after which the three handle methods return at once.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ValueTokenHandler extends TokenHandler
{
    private boolean awaitingSeparator = false;
    private boolean suppressRemoval = false;
    private boolean trimValues = false;
    /**
     * When false in element mode, handleToken calls updateSkipCurrent so that values of unmapped
     * paths are not emitted.
     */
    private boolean flushOnEnd = true;
    private boolean aliasMode = false;
    private boolean deferredCapture = false;
    /**
     * Mapped paths not yet seen by emitValue. It is null when tracking is off or all paths have
     * been seen, and it is dropped whenever trackMatchedField opens a capture.
     */
    private Hashtable remainingFields = null;
    private ParseState parseState = new ParseState();
    /**
     * The last value seen while a capture is open. handleToken pushes it into parseState and
     * clears it after every token.
     */
    private String pendingValue = null;
    private boolean keepHistory = true;
    private boolean fieldsTracked = false;
    private boolean secondaryPending = false;
    private boolean tertiaryPending = false;
    private Hashtable aliasMap = null;
    private boolean skipCurrent = false;
    /**
     * True only between pushing a value into parseState and the end of the same handleToken call,
     * so emitValue sees it only for a token whose value went into a capture.
     */
    boolean pushed = false;

    public ValueTokenHandler(RequestContext context)
        throws ServiceException
    {
        super(context);
    }

    @Override
    public void setFields(ArrayList<String> fields)
            throws ServiceException
    {
        super.setFields(fields);
        // With keepHistory off, a new field list drops any remaining-fields tracking.
        if (!keepHistory)
        {
            fieldsTracked = false;
            if (remainingFields != null)
            {
                remainingFields.clear();
                remainingFields = null;
            }
        }
    }

    public void setParseEnabled(boolean enabled)
    {
        parseState.setEnabled(enabled);
    }

    public void setFlushOnEnd(boolean value)
    {
        flushOnEnd = value;
    }

    @Override
    public void setFieldMap(Hashtable metaFilter)
            throws ServiceException
    {
        super.setFieldMap(metaFilter);

        // When filterFields is set after the base call, every mapped key goes into remainingFields
        // with an empty value so emitValue can tick them off. Otherwise tracking is off.
        if (filterFields)
        {
            remainingFields = new Hashtable(fieldMap.size());
            Enumeration keys = fieldMap.keys();
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                remainingFields.put(key, "");
            }
            fieldsTracked = true;
        }
        else
        {
            fieldsTracked = false;
        }
    }

    @Override
    public void handleValue(String next)
    {

        if (failure != null) return;

        super.handleValue(next);
        try
        {
            // Only a value inside an open capture is remembered, for the next handleToken to push.
            if (!parseState.isEmpty())
            {
                pendingValue = next;
            }
        }
        catch (Exception ex)
        {
            failure = ex;
        }
    }

    @Override
    public void handleName(String next)
    {

        if (failure != null) return;

        super.handleName(next);

        normalizeToken(next);
        String head = path.toString();
        // A name that matches a capture path inside an array or object opens a deferred capture.
        // The path goes on parseState, and the closing bracket later fills capturedValue instead
        // of output.
        if (!captureDisabled &&
                capturePaths.size() > 0 &&
                (inArray || inObject) &&
                PathMatcher.matchesAny(capturePaths, head))
        {
            parseState.push(head);
            fieldsTracked = true;
            deferredCapture = true;
        }
        else
        {
            // Otherwise the name is processed only when output is enabled or awaitingSeparator is
            // set. Inside an array at the output root depth, it is also dropped unless
            // isContainerAt reports the top stack entry as a container.
            if (output.isEnabled() || awaitingSeparator)
            {
                if (inArray && path.length() == output.getRootPath().length())
                {
                    if (!isContainerAt(tokenStack, tokenStack.depth() - 1))
                    {
                        return;
                    }
                }
            }
            else
            {
                return;
            }
        }
        // isKeyword marks names under the output root when trimValues is on. It lets a new match
        // replace an open capture instead of being ignored as nested.
        boolean isKeyword = false;
        if (trimValues && path.startsWith(output.getRootPath()))
        {
            isKeyword = true;
        }
        try
        {
            if (inArray || inObject)
            {
                String token = path.toString();

                // Alias matching tries the path, then keyPath, then keyPath extended by the top
                // stack element, clearing keyPath after the last try.
                if (aliasMode)
                {
                    trackAlias(token, isKeyword);

                    if (secondaryPending)
                    {
                        trackAlias(keyPath.toString(), false);

                        if (tertiaryPending)
                        {
                            keyPath.append(tokenStack.elementAt(tokenStack.depth() - 1));
                            trackAlias(keyPath.toString(), false);
                            keyPath.clear();
                        }
                    }
                    flushPendingField();
                }
                // Field-map matches run after alias matches, so both can push onto parseState for
                // the same name.
                if (fieldsTracked)
                {
                    trackMatchedField(token, isKeyword);
                    flushPendingField();
                }
            }
        }
        catch (Exception ex)
        {
            failure = ex;
        }
    }

    @Override
    public void handleToken(String next)
    {
        if (failure != null) return;

        String tagName = normalizeToken(next);
        try
        {
            if (!parseState.isEmpty())
            {
                // When this close completes the capture, its value goes to capturedValue for a
                // deferred capture path. Otherwise it goes to output under the alias map's name,
                // or else under the field map's name, and the path is popped.
                if (tagName.equals("]"))
                {
                    parseState.closeArray();
                    if (parseState.isComplete())
                    {
                        if (deferredCapture && PathMatcher.matchesAny(
                                capturePaths,
                                parseState.getPath()))
                        {
                            capturedValue = parseState.getValue();
                            deferredCapture = false;
                        }
                        else if (aliasMode && aliasMap.containsKey(
                                parseState.getPath()))
                        {
                            output.addField(parseState.getPath(),
                                    (String) aliasMap.get(
                                            parseState.getPath()),
                                    parseState.getValue());
                        }
                        else
                        {
                            output.addField(parseState.getPath(),
                                    (String) fieldMap.get(parseState.getPath()),
                                    parseState.getValue());
                        }
                        parseState.pop();
                        arrayPending = false;
                    }
                }
                else if (tagName.equals("}"))
                {
                    parseState.closeObject();
                    if (parseState.isComplete())
                    {
                        if (deferredCapture && PathMatcher.matchesAny(
                                capturePaths,
                                parseState.getPath()))
                        {
                            capturedValue = parseState.getValue();
                            deferredCapture = false;
                        }
                        else if (aliasMode && aliasMap.containsKey(
                                parseState.getPath()))
                        {
                            output.addField(parseState.getPath(),
                                    (String) aliasMap.get(
                                            parseState.getPath()),
                                    parseState.getValue());
                        }
                        else
                        {
                            output.addField(parseState.getPath(),
                                    (String) fieldMap.get(parseState.getPath()),
                                    parseState.getValue());
                        }
                        parseState.pop();
                    }
                }
                else
                {
                    // In element mode with flushOnEnd off, a token whose path is not mapped sets
                    // skipCurrent, so emitValue drops its value for this token only.
                    if (elementMode && !flushOnEnd)
                    {
                        this.updateSkipCurrent();
                    }
                    // The pending value is pushed for an empty tag, or when the stack's current
                    // type is neither 0 nor 1, and only while the capture is still open.
                    if (StringUtils.isNullOrEmpty(
                            tagName) || tokenStack.currentType() != 0 && tokenStack.currentType() != 1)
                    {
                        if (!parseState.isComplete())
                        {
                            parseState.pushValue(tagName, pendingValue);
                            pushed = true;
                        }
                    }
                }
            }

            // The base handler sees every token, including closing brackets already consumed by
            // parseState.
            super.handleToken(next);
        }
        catch (Exception ex)
        {
            failure = ex;
        }
        finally
        {
            // Per-token state is reset even when an exception was stored, so nothing carries over
            // to the next token.
            pendingValue = null;
            pushed = false;
            skipCurrent = false;
        }
    }

    private void updateSkipCurrent()
    {
        String tag = path.toString();

        // When filterFields is off, fieldTracked is false, so every value is skipped.
        boolean fieldTracked = filterFields
                && fieldMap.containsKey(tag);

        skipCurrent = !fieldTracked;
    }

    @Override
    protected void emitValue(String next)
            throws ServiceException
    {

        // An empty value that was just pushed into a capture bypasses the normal path. With
        // tracking and expandEmptyValues, it is written under the keyPath or aliasPath form of the
        // top stack element when that form is mapped. Otherwise it reaches the base only when
        // aliasMap exists and lacks keyPath.
        if (pushed &&
                StringUtils.isNullOrEmpty(next))
        {
            if (fieldsTracked && expandEmptyValues)
            {
                int pos = tokenStack.depth() - 1;

                keyPath.append(tokenStack.elementAt(pos));
                String key = keyPath.toString();
                keyPath.clear();

                if (fieldMap.containsKey(key))
                {
                    output.addField(key,
                            (String) fieldMap.get(key), value);
                }

                pos = tokenStack.depth() - 1;

                aliasPath.append(tokenStack.elementAt(pos));
                String aliasKey = aliasPath.toString();
                aliasPath.clear();
                if (fieldMap.containsKey(aliasKey))
                {
                    output.addField(aliasKey,
                            (String) fieldMap.get(aliasKey), value);
                }
            }
            else if (aliasMap != null && !aliasMap.containsKey(
                    keyPath.toString()))
            {
                super.emitValue(next);
            }
            return;
        }

        // Each emitted path, plus its key and alias forms under matchAliasPaths, is ticked off the
        // remaining set.
        if (fieldsTracked
                && !suppressRemoval && fieldsTracked &&
                remainingFields != null && remainingFields.size() > 0)
        {
            String comp = path.toString();
            if (remainingFields.containsKey(comp))
            {
                remainingFields.remove(comp);
            }
            if (matchAliasPaths)
            {

                String key = keyPath.toString();
                if (remainingFields.containsKey(key))
                {
                    remainingFields.remove(key);
                }
                String aliasKey = aliasPath.toString();
                if (remainingFields.containsKey(aliasKey))
                {
                    remainingFields.remove(aliasKey);
                }
            }
            // When the last mapped path is seen, tracking stops for good. For example, with a and
            // b mapped, emitting a and then b ends it.
            if (remainingFields.size() == 0)
            {
                remainingFields = null;
                fieldsTracked = false;
            }
        }
        // skipCurrent is set only by updateSkipCurrent during the current handleToken call.
        if (!skipCurrent)
        {
            super.emitValue(next);
        }
    }

    /**
     * Pushes the token when it is mapped and no open capture already starts with it, or when
     * isKeyword allows replacing that capture. Otherwise it tries token + "/" + valueName when the
     * parent is an object or a container. Any push drops remainingFields. With matchAliasPaths,
     * the keyPath and aliasPath forms are also pushed when mapped and not already the open path.
     */
    private void trackMatchedField(String token,
                                          boolean isKeyword)
            throws ServiceException
    {

        if (fieldMap.containsKey(token))
        {

            // isKeyword replaces rather than nests: an open capture that the current path lies
            // under is popped before the new path is pushed.
            if ((parseState.isEmpty() || !parseState.getPath().startsWith(token)) ||
                    isKeyword)
            {

                if (isKeyword && !parseState.isEmpty())
                {
                    if (path.startsWith(parseState.getPath()))
                    {
                        parseState.pop();
                    }
                }
                parseState.push(token);
                remainingFields = null;
            }
        }
        else if ((isKeyword || parseState.isEmpty()) &&
                (inObject || isContainerAt(tokenStack, tokenStack.depth() - 1)) &&
                fieldMap.containsKey(token + "/" + valueName))
        {
            String token2 = token + "/" + valueName;

            if (isKeyword && !parseState.isEmpty())
            {
                if (PathMatcher.matches(token2, parseState.getPath()))
                {
                    parseState.pop();
                }
            }
            parseState.push(token2);
            remainingFields = null;
        }
        if (matchAliasPaths)
        {
            String key = keyPath.toString();
            if (fieldMap.containsKey(key) &&
                    (parseState.isEmpty() || !PathMatcher.matches(
                            parseState.getPath(), key)))
            {
                parseState.push(key);
                remainingFields = null;
            }
            String aliasKey = aliasPath.toString();
            if (fieldMap.containsKey(aliasKey) &&
                    (parseState.isEmpty() || !PathMatcher.matches(
                            parseState.getPath(), aliasKey)))
            {
                parseState.push(aliasKey);
                remainingFields = null;
            }
        }
    }

    private void flushPendingField()
            throws ServiceException
    {

        // Sets the open capture's parent to pathAt(depth - 2). Inside an array this is the array
        // parent, and inside an object the object parent. Nothing happens without an open capture
        // or outside both.
        if (!parseState.isEmpty())
        {
            if (inArray)
            {
                parseState.setArrayParent(
                        pathAt(tokenStack.depth() - 2, null));
            }
            else if (inObject)
            {
                parseState.setObjectParent(
                        pathAt(tokenStack.depth() - 2, null));
            }
        }
    }

    private void trackAlias(String token,
                                   boolean isKeyword)
            throws ServiceException
    {

        // Pushes an alias-mapped token unless it matches the open capture. With isKeyword set, an
        // open capture that the current path lies under is popped first.
        if (aliasMap.containsKey(token))
        {

            if (parseState.isEmpty() || !PathMatcher.matches(
                    parseState.getPath(), token))
            {

                if (isKeyword && !parseState.isEmpty())
                {
                    if (path.startsWith(parseState.getPath()))
                    {
                        parseState.pop();
                    }
                }
                parseState.push(token);
            }
        }
    }
}
