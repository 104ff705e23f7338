<?php
echo ini_get('precision'), " ", ini_get('memory_limit'), " ", ini_get('html_errors'), " ", var_export(ini_set('file_uploads', '0'), true);
echo ini_restore('session.save_path'), ini_get('session.save_path');
