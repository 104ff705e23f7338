<?php
class Widget { public function name() { return 'widget'; } }
