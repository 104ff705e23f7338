<?php
class Greeting {
    function onGET() {
        echo 'Hello ', zget('/request/pathInfo'), ' by ', zget('/event/_name');
    }
}
