/*
 * Maps XML type tcCpfCnpj with field access. It declares no fields, so no child elements are read
 * or written.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.notaFiscalServico;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcCpfCnpj", propOrder = {})
public class TcCpfCnpj {

}
