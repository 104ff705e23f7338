/*
 * Configures the PHP parser and runs a parse. When a parse fails, it records an error message key
 * and inserts instead of returning a tree. The constructor turns tree flattening on, and the two
 * set methods extend the inherited sets of AST node classes that are or are not flattened. parse()
 * builds a DeterministicParser over the shared prsStream and prs tables and runs it. On failure it
 * sets lastErrorToken, msgKey, inserts, fileName and lineNumber for the caller and returns null;
 * for syntax errors it walks the tables through asi and asr to suggest up to three expected
 * terminals.
 */
package com.ibm.p8.engine.parser.custom;

import com.ibm.p8.engine.ast.Astclass_name_reference;
import com.ibm.p8.engine.ast.Astclass_variable_declaration_element;
import com.ibm.p8.engine.ast.Astecho_expr_list;
import com.ibm.p8.engine.ast.Astfunction_call_parameter_list;
import com.ibm.p8.engine.ast.Astglobal_var;
import com.ibm.p8.engine.ast.Astisset_variables;
import com.ibm.p8.engine.ast.Astnon_empty_array_pair;
import com.ibm.p8.engine.ast.Astnon_empty_array_pair_ref;
import com.ibm.p8.engine.ast.Astnon_empty_function_call_parameter;
import com.ibm.p8.engine.ast.Astnon_empty_function_call_parameter_list;
import com.ibm.p8.engine.ast.Astnon_empty_static_array_pair;
import com.ibm.p8.engine.ast.Astsimple_indirect_reference;
import com.ibm.p8.engine.ast.Aststatic_var;
import com.ibm.p8.engine.ast.Asttop_statement_list_mandatory;
import com.ibm.p8.engine.ast.Astunset_variables;
import com.ibm.p8.engine.ast.Astunticked_statement;
import com.ibm.p8.engine.ast.Astvariable_name;
import com.ibm.p8.engine.ast.Astvariable_property;
import com.ibm.p8.engine.parser.core.PHPParsersym;
import com.ibm.p8.engine.parser.core.Parser;
import com.ibm.p8.engine.parser.model.Ast;

import java.util.HashSet;

import org.jikes.lpg.runtime.BadParseException;
import org.jikes.lpg.runtime.BadParseSymFileException;
import org.jikes.lpg.runtime.DeterministicParser;
import org.jikes.lpg.runtime.IParser;

public class CustomParser extends Parser
{

	/**
	 * Gates filling the suggested terminals into inserts; when false, inserts is still sized for
	 * the counted suggestions, but slots after the first stay null.
	 */
	static final boolean DIAGNOSE = true;
	
	public CustomParser()
	{
		setDebug(false); // deactivate debug mode
		setFlatten(true); // activate tree flattening
	}

	/**
	 * Set the AST nodes, which will be flattened.
	 *
	 * @return the nodes
	 */
	@Override
    public HashSet getAstNodesToFlatten() {
		// Starts from the inherited set, so these classes are added to the defaults rather than
		// replacing them.
		HashSet nodesToFlatten = super.getAstNodesToFlatten();
		nodesToFlatten.add(Asttop_statement_list_mandatory.class);
		nodesToFlatten.add(Astvariable_property.class);
		return nodesToFlatten;
	}
	
	/**
	 * Set the AST nodes, which will not be flattened.
	 *
	 * @return the nodes
	 */
	@Override
    public HashSet getAstNodesToNotFlatten() {
		// Same pattern: extends the inherited set so these classes are kept out of flattening.
		HashSet nodesToNotFlatten = super.getAstNodesToNotFlatten();
		nodesToNotFlatten.add(Astnon_empty_array_pair.class);
		nodesToNotFlatten.add(Astnon_empty_array_pair_ref.class);
		nodesToNotFlatten.add(Astfunction_call_parameter_list.class);
		nodesToNotFlatten.add(Astnon_empty_function_call_parameter_list.class);
		nodesToNotFlatten.add(Astnon_empty_function_call_parameter.class);
		nodesToNotFlatten.add(Astnon_empty_static_array_pair.class);
		nodesToNotFlatten.add(Astunset_variables.class);
		nodesToNotFlatten.add(Astisset_variables.class);
		nodesToNotFlatten.add(Astclass_variable_declaration_element.class);
		nodesToNotFlatten.add(Astsimple_indirect_reference.class);
		nodesToNotFlatten.add(Astvariable_name.class);
		nodesToNotFlatten.add(Aststatic_var.class);
		nodesToNotFlatten.add(Astecho_expr_list.class);
		nodesToNotFlatten.add(Astunticked_statement.class);
		nodesToNotFlatten.add(Astclass_name_reference.class);
		nodesToNotFlatten.add(Astglobal_var.class);
		return nodesToNotFlatten;
	}
	
	/** {@inheritDoc} */
	@Override
    public IParser createParser() throws BadParseSymFileException {
        // parse() calls this on every run, so each parse gets a fresh DeterministicParser over the
        // current prsStream.
        return new DeterministicParser(prsStream, prs, this);
    }
    
    private String symbolName(int id)
    {
        return prs.name(id);
    }
    
    public int terminalIndex(int i)
    {
        return prs.terminalIndex(i);
    }
    
    /**
     * parse() scans consecutive entries starting at asi(state) and treats a zero entry as the end
     * of that state's terminal list.
     */
    public int asr(int i)
    {
        return prs.asr(i);
    }
    
    /**
     * Gives the starting position in the asr table for state i.
     */
    public int asi(int i)
    {
        return prs.asi(i);
    }
	
	@Override
	public Ast parse() {
		try {
			// Clears per-run state left by a previous parse: the node counter and the error token.
			Ast.setTotalNodes(0);
			lastErrorToken = null;
			lpgParser = createParser();
		} catch (BadParseSymFileException ex) {
			// A table setup failure is reported at offset 0 and yields no tree.
			prsStream.reportError(0, "BadParseSymFileException");
			return null;
		}
		try {
		    Ast result = (Ast) lpgParser.parse();
			if (prsStream.index < prsStream.tokens.size()-1)
			{
                lastErrorToken = prsStream.getTokenAt(prsStream.index);
                msgKey = sPARSERERROREOF;
                inserts = null;
                lineNumber = 0;
                if (scanner.fileName != null) {
                    fileName = scanner.fileName;
                } else {
                    fileName = "<unknown>";
                }
                return null;
			}
			return result;
		}
		catch (BadParseException e)
		{

			// error_token indexes prsStream; the token there is the culprit named in the message.
			lastErrorToken = prsStream.getTokenAt(e.error_token);
			// Every other kind gets a syntax error with suggestions. $eof takes the end-of-file
			// message instead.
			if (lastErrorToken.getKind() != PHPParsersym.$eof)
            {
	            msgKey = sPARSERERRORSYNTAX;

	            /*
	             * Compute all the set of terminals that would
	             * allow us to skip the error token (the culprit)
	             * and continue parsing successfully. Choose, up
	             * to three of them.
	             */
	            int numTokens = 0;
	            // The first pass counts candidate terminals, skipping the EOF and error symbols.
	            // Suggestions are kept only for one to three candidates: with four, the fourth
	            // increment makes numTokens 4 > 3, it resets to 0, and inserts holds only the
	            // culprit.
	            int max_token = 3;
	            int t;
	            int symbol;
	            for (t = asi(e.last_state);
	                 asr(t) != 0;
	                 t++)
	            {

	                symbol = asr(t);
	                if (symbol != prs.getEoftSymbol() &&
	                    symbol != prs.getErrorSymbol())
	                    if (++numTokens > max_token)
	                    {
	                        numTokens = 0;
	                        break;
	                    }
	            }

	            inserts = new Object[1 + numTokens]; // One extra for lastErrorToken.
	            // Slot 0 is the culprit's text in single quotes; an empty token would give just
	            // two quotes, so its kind name is used instead.
	            inserts[0] = "'" + lastErrorToken.toString() + "'";
	            // use the token kind name for an empty token
	            if ("''".equals(inserts[0])) {
	                inserts[0] = lastErrorToken.getTokenKindName();
	            }
	            if (DIAGNOSE)
	            {
	                if (numTokens > 0)
		             {
		                 // The second pass walks the same terminal list and fills slots from 1 on,
		                 // in table order.
		                 int index = 1;
		                 boolean foundKeyword;
		                 for (t = asi(e.last_state);
		                      asr(t) != 0;
		                      t++)
		                 {
		                     foundKeyword = false;
		                     symbol = asr(t);
		                     if (symbol != prs.getEoftSymbol() &&
		                         symbol != prs.getErrorSymbol())
		                     {
		                         // A terminal matching a keyword value is shown as its quoted
		                         // spelling; otherwise its grammar symbol name is looked up
		                         // through terminalIndex.
		                         for (int inner = 0; inner < PHPScanner.KEYWORDS.length; inner++) {
		                             if (PHPScanner.KEYWORD_VALUES[inner] == symbol) {
		                                 inserts[index++] = "'" + new String(PHPScanner.KEYWORDS[inner]) + "'";
		                                 foundKeyword = true;
		                             }
		                         }
		                         if (!foundKeyword) {
		                             inserts[index++] = symbolName(terminalIndex(symbol));
		                         }
		                     }
		                 }
		             }
	            }
            } else {
                msgKey = sPARSERERROREOF;
                inserts = null;
            }

            // Unlike the trailing-input path, fileName is copied here without a fallback for null.
            fileName = scanner.fileName;
            lineNumber = lastErrorToken.getLine();

			return null;
		}
	}
	
	@Override
    public void setSym1(Ast t) {
	    super.setSym1(t);
	}
	
}
