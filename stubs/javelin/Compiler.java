package javelin;

/**
 * Stand-in for the page-flow compiler's main class, whose presence callers check before they
 * compile; the work is done by {@link com.bea.compiler.command.CmdCompiler}.
 */
public class Compiler
{
}
