package br.com.velvonor.ecf.aplicacao.helpers;

import java.awt.Dimension;
import java.awt.Toolkit;

public class ScreenSizeHelper {

    /**
     * Captured once when the class loads; later resolution or monitor changes are not reflected.
     */
    private static Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    private ScreenSizeHelper() {

        throw new IllegalStateException("Utility class");

    }

    /**
     * Obtém a largura da tela.
     */
    public static int getWidthOfScreenSize() {
        return (int) dim.getWidth();
    }

    /**
     * Obtém a altura da tela.
     */
    public static int getHeightOfScreenSize() {
        return (int) dim.getHeight();
    }

    /**
     * Largura da parte visivel
     */
    public static int getWidthOfShellSize() {
        // Size of the active shell in pixels.
        return ShellHelper.getActiveShell().getSize().x;
    }

    /**
     * Altura da parte visivel
     */
    public static int getHeightOfShellSize() {
        return ShellHelper.getActiveShell().getSize().y;
    }

}
