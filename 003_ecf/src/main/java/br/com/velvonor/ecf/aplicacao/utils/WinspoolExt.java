package br.com.velvonor.ecf.aplicacao.utils;

import com.sun.jna.platform.win32.Winspool;

/**
 * Tipos do spooler de impressão do Windows usados pela aplicação (PRINTER_INFO_2), os do
 * Winspool do JNA.
 */
public interface WinspoolExt extends Winspool {
}
