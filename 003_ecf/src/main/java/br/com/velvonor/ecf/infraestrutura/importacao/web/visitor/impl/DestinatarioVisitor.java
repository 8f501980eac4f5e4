/*
 * Builds a new ClienteFornecedor for the recipient from table 2 of the Sessao3 block and sets it
 * on the note, replacing any earlier one. Fields are read by position in the text-node list: name,
 * address, document, district, postal code, city, phone, state, country, state registration and
 * e-mail, with index 10 not read.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;

import java.text.ParseException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class DestinatarioVisitor extends ConsultaPublicaVisitor {

	@Override
	public NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException {
		
		StringBuffer[] nodes = getNodeTextFromXPath(document, "//span[@id='Sessao3']/table[2]/tbody/tr/td[@class='conteudo']/text()");
		
		final ClienteFornecedor destinatario = new ClienteFornecedor();
		destinatario.setNomeFantasia(nodes[0].toString());
		// 'Rua A, 12' gives endereco 'Rua A' and numero '12'; text without a comma throws
		// ArrayIndexOutOfBoundsException, and pieces after a second comma are dropped.
		String []strAux = nodes[1].toString().split(",");
		destinatario.setEndereco(strAux[0].trim());
		destinatario.setNumero(strAux[1].trim());
		destinatario.setCpfCnpj(this.numbers(nodes[2].toString()));
		destinatario.setBairro(nodes[3].toString());
		destinatario.setCep(this.numbers(nodes[4].toString()));
		
		final Municipio m = new Municipio();
		// The state text is the third Estado constructor argument, paired with a new Pais whose id
		// is then set from numbers() of nodes[8].
		m.setEstado(new Estado(null, null, nodes[7].toString().trim(), new Pais()));
		m.getEstado().getPais().setId(Long.parseLong(this.numbers(nodes[8])));
		
		// Line breaks are removed first, and the limit of 2 splits only at the first hyphen, so
		// '1234567 - NOME-DA-CIDADE' keeps 'NOME-DA-CIDADE' whole for wordsOnly while the part
		// before it becomes the city id.
		strAux = nodes[5].toString().replaceAll("\\r\\n|\\r|\\n", "").split("-", 2);
		m.setId(Long.parseLong(this.numbers(strAux[0])));
		m.setNome(FormatterHelper.wordsOnly(strAux[1]));
		
		destinatario.setMunicipio(m);
		destinatario.setTelefone(this.numbers(nodes[6].toString()));
		destinatario.setInscricaoEstadual(this.numbers(nodes[9].toString()));
		destinatario.setEmail(nodes[11].toString());
		
		nf.setDestinatario(destinatario);
		
		return nf;
	}

}
