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
