package com.ibm.p8.library.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.p8.library.example.CliRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * DOM from the command line: a document built, its elements found by tag name and with XPath, a node
 * imported, canonicalized, saved and loaded back; a bad element name throws DOMException; foreach
 * visits a node list (index => node) and an attribute map (name => DOMAttr); a prefixed element made by
 * createElement is found by its name; nodes made with new read and clone; XPath evaluate gives a node list
 * and a bad query false, and it holds its document; a text node with a non-space is not whitespace;
 * validate checks the DTD; a doctype with a system id and an internal subset is written once; a document
 * with an encoding is saved in it.
 */
public class DomCliTest {

	@Test
	public void buildQueryImportCanonicalizeSaveAndLoad() throws Exception {
		File saved = File.createTempFile("dom", ".xml");
		CliRunner.Result result = CliRunner.run(DomExtensionLibrary.class.getName(), "dom.php", saved.getPath());
		String catalog = "<catalog><item price=\"2\">pen</item><item price=\"5\">ink</item><item price=\"9\">cap</item></catalog>";
		assertEquals("22\nink\n" + catalog + "\n<item price=\"9\">cap</item>|\nbool(false)\n5 Invalid Character Error\n<?xml version=\"1.0\"?>\n"
				+ catalog + "\n9\n0pen1ink2cap price=9\n11\nstring(0) \"\"\nstring(4) \"note\"\nstring(1) \"v\"\nDOMNodeList 3 3\nbool(false)\nbool(true)\nbool(true)\nbool(false)\n"
				+ "bool(true)\nbool(false)\n<?xml version=\"1.0\"?>\n<!DOCTYPE r SYSTEM \"r.dtd\" [\n<!ENTITY e 'x'>\n ]>\n<r/>\nbool(true)",
				result.text(), result.toString());
		assertEquals("<?xml version=\"1.0\"?>\n" + catalog + "\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		saved.delete();
	}
}
