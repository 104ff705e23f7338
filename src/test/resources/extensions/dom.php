<?php
$doc = new DOMDocument('1.0');
$root = $doc->createElement('catalog');
$doc->appendChild($root);
foreach (array('pen' => 2, 'ink' => 5) as $name => $price) {
    $item = $doc->createElement('item', $name);
    $item->setAttribute('price', $price);
    $root->appendChild($item);
}
echo $doc->getElementsByTagName('item')->length, $root->getElementsByTagName('item')->length, "\n";
$xpath = new DOMXPath($doc);
$found = $xpath->query('//item[@price > 3]');
for ($i = 0; $i < $found->length; $i++) {
    echo $found->item($i)->nodeValue, "\n";
}
$other = new DOMDocument();
$other->loadXML('<extra><item price="9">cap</item></extra>');
$root->appendChild($doc->importNode($other->documentElement->firstChild, true));
echo $root->C14N(), "\n";
echo $doc->saveXML($root->lastChild), "|\n";
var_dump($doc->createElement('note', '')->hasChildNodes());
try {
    $doc->createElement('1 bad');
} catch (DOMException $e) {
    echo $e->getCode(), " ", $e->getMessage(), "\n";
}
echo $doc->saveXML();
$doc->save($argv[1]);
$back = new DOMDocument();
$back->load($argv[1]);
echo $back->documentElement->lastChild->getAttribute('price'), "\n";
foreach ($back->getElementsByTagName('item') as $i => $node) {
    echo $i, $node->nodeValue;
}
foreach ($back->documentElement->lastChild->attributes as $name => $attr) {
    echo ' ', $name, '=', $attr->value, "\n";
}
$made = new DOMDocument();
$made->appendChild($made->createElement('x:list'))->appendChild($made->createElement('x:item'));
echo $made->getElementsByTagName('x:item')->length, $made->documentElement->getElementsByTagName('x:item')->length, "\n";
$text = new DOMText();
$note = new DOMComment('note');
$el = new DOMElement('el', 'v');
$noteCopy = clone $note;
$elCopy = clone $el;
var_dump($text->data, $noteCopy->data, $elCopy->nodeValue);
echo get_class($xpath->evaluate('//item')), ' ', $xpath->evaluate('//item')->length, ' ', $xpath->evaluate('count(//item)'), "\n";
var_dump(@$xpath->query('//['), isset($xpath->document), $xpath->document === $doc, $doc->createTextNode(' x')->isElementContentWhitespace());
$dtd = '<!DOCTYPE r [<!ELEMENT r (i)><!ELEMENT i (#PCDATA)>]>';
$valid = new DOMDocument();
$valid->loadXML($dtd . '<r><i>1</i></r>');
$invalid = new DOMDocument();
$invalid->loadXML($dtd . '<r><x/></r>');
var_dump($valid->validate(), $invalid->validate());
$sys = new DOMDocument();
$sys->loadXML('<!DOCTYPE r SYSTEM "r.dtd" [<!ENTITY e "x">]><r/>');
echo $sys->saveXML();
$latin = new DOMDocument('1.0', 'ISO-8859-1');
$latin->appendChild($latin->createElement('p', "caf\xc3\xa9"));
$latinFile = $argv[1] . '.latin';
$latin->save($latinFile);
var_dump(file_get_contents($latinFile) == "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<p>caf\xe9</p>\n");
unlink($latinFile);
