package br.com.velvonor.ecf.dominio.modelo.sefaz.assinatura;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Assinatura XML (xmldsig) devolvida nos protocolos; o sistema só a descarta.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {})
public class SignatureType {

}
