package br.com.velvonor.ecf.dominio.modelo.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno do lote de eventos da NF-e.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnvEvento", propOrder = {})
public class TRetEnvEvento {

}
