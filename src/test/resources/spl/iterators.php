<?php
// SPL iterators, ArrayObject and SplObjectStorage; each line prints what one family yields.
function show($label, $it) { $r = ''; foreach ($it as $k => $v) { $r .= " $k=$v"; } echo $label, ":", $r, "\n"; }
$a = new ArrayIterator(array('a' => 1, 'b' => 2, 'c' => 3, 'd' => 4));
show('array', $a);
echo 'count: ', count($a), "\n";
show('limit', new LimitIterator($a, 1, 2));
class Odd extends FilterIterator { public function accept() { return $this->current() % 2 == 1; } }
show('filter', new Odd($a));
show('iterator', new IteratorIterator(new ArrayIterator(array(5, 6))));
$ap = new AppendIterator();
$ap->append(new ArrayIterator(array('x' => 'X')));
$ap->append(new ArrayIterator(array('y' => 'Y')));
show('append', $ap);
show('infinite', new LimitIterator(new InfiniteIterator(new ArrayIterator(array(1, 2))), 0, 5));
show('empty', new EmptyIterator());
$c = new CachingIterator(new ArrayIterator(array('p', 'q', 'r')));
$r = '';
foreach ($c as $v) { $r .= $v . ($c->hasNext() ? ',' : '.'); }
echo 'caching: ', $r, "\n";
$nr = new NoRewindIterator(new ArrayIterator(array(7, 8, 9)));
$nr->next();
show('norewind', $nr);
$ai = new ArrayIterator(array(5, 3, 9));
$ai->seek(2);
echo 'seek: ', $ai->current(), "\n";
$ai->asort();
show('asort', $ai);
class Agg implements IteratorAggregate { function getIterator() { return new ArrayIterator(array('m' => 1, 'n' => 2)); } }
show('aggregate', new Agg());
$ao = new ArrayObject(array('b' => 2, 'a' => 1));
$ao['c'] = 3;
$ao->ksort();
unset($ao['b']);
$ao[] = 9;
var_dump(isset($ao['a']), isset($ao['b']), $ao->offsetExists('c'));
show('arrayobject', $ao);
echo count($ao), ' ', get_class($ao->getIterator()), "\n";
class PropAo extends ArrayObject { public $p = null; }
$pa = new PropAo(array('p' => 'dim'), ArrayObject::ARRAY_AS_PROPS);
var_dump($pa->p);
show('object', new ArrayObject((object) array('a' => 1, '' => 2, 'b' => 3)));
function recoverable($no) { echo 'error ', $no, ' '; return true; }
set_error_handler('recoverable');
$ao = new ArrayObject(new stdClass);
$ao->append('x');
restore_error_handler();
echo count($ao), "\n";
$s = new SplObjectStorage();
$o1 = new stdClass; $o1->n = 'one';
$o2 = new stdClass; $o2->n = 'two';
$s->attach($o1); $s->attach($o2); $s->attach($o1);
echo 'storage: ', count($s);
foreach ($s as $i => $o) { echo " $i:", $o->n; }
$s->detach($o1);
echo ' ', count($s), ' ', $s->contains($o1) ? 'yes' : 'no', ' ', $s->contains($o2) ? 'yes' : 'no', "\n";
// directory and file iterators over a small tree made in the working directory
mkdir('tree'); mkdir('tree/sub');
file_put_contents('tree/a.txt', "l1\nl2\n");
file_put_contents('tree/sub/b.txt', 'b');
$names = array();
foreach (new DirectoryIterator('tree') as $f) { if (!$f->isDot()) { $names[] = $f->getFilename(); } }
sort($names);
show('directory', $names);
$files = array();
foreach (new RecursiveIteratorIterator(new RecursiveDirectoryIterator('tree')) as $path => $f) { if ($f->isFile()) { $files[] = str_replace('\\', '/', $path); } }
sort($files);
show('recursive', $files);
$info = new SplFileInfo('tree/a.txt');
echo 'info: ', $info->getFilename(), ' ', $info->getSize(), "\n";
$lines = array();
foreach (new SplFileObject('tree/a.txt') as $n => $line) { $lines[] = str_replace("\n", '', $line); }
show('fileobject', $lines);
// a file info as a string leaves later warnings as warnings; characters read one at a time count
// lines; storage with non-ASCII data round-trips; sub paths two directories down
echo 'string: ', $info;
ob_start();
try { strlen(); $after = 'warning'; } catch (Exception $e) { $after = get_class($e); }
ob_end_clean();
echo ' ', $after, "\n";
$fo = new SplFileObject('tree/a.txt');
$chars = '';
while (($ch = $fo->fgetc()) !== false) { $chars .= $ch == "\n" ? '|' : $ch; }
echo 'fgetc: ', $chars, ' line ', $fo->key(), "\n";
$u = new SplObjectStorage();
$o3 = new stdClass; $o3->n = "caf\xc3\xa9";
$u->attach($o3);
$copy = new SplObjectStorage();
$copy->unserialize($u->serialize());
foreach ($copy as $o) { echo 'copy: ', count($copy), ' ', $o->n === $o3->n ? 'same' : 'changed', "\n"; }
mkdir('tree/sub/deep');
file_put_contents('tree/sub/deep/c.txt', 'c');
$subs = array();
$ri = new RecursiveIteratorIterator(new RecursiveDirectoryIterator('tree'));
foreach ($ri as $f) { if ($f->isFile()) { $subs[] = str_replace('\\', '/', $ri->getSubPathname()); } }
sort($subs);
show('subpath', $subs);
// a clone's __clone sees and keeps the copied storage
class CloneAo extends ArrayObject { function __clone() { $this['x'] = 1; } }
$ca = new CloneAo(array(1)); $cc = clone $ca;
echo 'clone: ', count($cc), ' ', count($ca), "\n";
// an ArrayIterator clone shares the storage but moves on its own
$ai = new ArrayIterator(array(1, 2, 3)); $ic = clone $ai; $ic[] = 4; $ic->next();
echo 'iterclone: ', count($ai), ' ', $ai->current(), ' ', $ic->current(), "\n";
// past the end an ArrayIterator's key is NULL
$ek = new ArrayIterator(array(1)); $ek->next(); var_dump($ek->key());
// a recursive iterator run to its end stays at depth 0, where next, current and key still work
class RAi extends ArrayIterator implements RecursiveIterator { function hasChildren() { return is_array($this->current()); } function getChildren() { return new RAi($this->current()); } }
$ri = new RecursiveIteratorIterator(new RAi(array(1, array(2))));
foreach ($ri as $v) {} $ri->next();
var_dump($ri->valid(), $ri->getDepth(), $ri->current(), $ri->key());
