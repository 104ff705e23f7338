package com.ibm.p8.library.pdo;

/**
 * The PDO error modes, PDO::ATTR_ERRMODE values 0 to 2: what raising a PDO error does.
 */
enum ErrorMode
{
    /** PDO::ERRMODE_SILENT: only the error code is set. */
    Silent,

    /** PDO::ERRMODE_WARNING: a PHP warning is raised. */
    Warning,

    /** PDO::ERRMODE_EXCEPTION: a PDOException is thrown. */
    Exception
}
