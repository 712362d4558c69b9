package com.bea.compiler.command;

/**
 * Stand-in for the page-flow compiler's command interface.
 */
public interface ICmdCompiler
{
    interface IResult
    {
        boolean isSuccess();
    }
}
