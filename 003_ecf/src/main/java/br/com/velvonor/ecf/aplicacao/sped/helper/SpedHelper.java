/*
 * Static helpers used while assembling fiscal records. They build identifier codes through
 * ClassId, sum item or installment values of several document types, classify documents by species
 * or model, decide whether a note counts as issued by a third party, and read named fields
 * reflectively. Several methods, including the issuer checks and the tax-regime queries, depend on
 * the logged-in company returned by EmpresaHelper. The root logger is the only static state, and
 * only getIndicadorEmitente writes to it.
 */
package br.com.velvonor.ecf.aplicacao.sped.helper;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.aplicacao.sped.ClassId;
import br.com.velvonor.ecf.aplicacao.sped.EspecieSped;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class SpedHelper {

	private static Logger log = Logger.getRootLogger();

	public static String getCodigoItem(Produto produto) {
		return ClassId.getId(produto, produto.getId());
	}

	public static String getUnidadeMedida(Produto produto, Long idUnidadeMedida) {
		// Upper-cases the product's commercial unit before building the code, so "kg" and "KG"
		// yield the same identifier. A null unit throws NullPointerException.
		return ClassId.getId(produto.getUnidadeComercial().toUpperCase(), idUnidadeMedida);
	}

	public static String getCodigoModelo(String especie) {
		return EspecieSped.getCodigoByEspecie(especie);
	}

	public static String getCodigoParticipante(ClienteFornecedor clifor) {
		return ClassId.getId(clifor, clifor.getId());
	}

	public static String getCodigoInformacaoComplementar(NotaFiscal nota, Long idNota) {
		// Reads "dadosAdicionais" reflectively. A missing, null or empty value returns null
		// instead of a code, so callers must handle null.
		String inf = getValue(nota, "dadosAdicionais");
		if (inf != null && !inf.isEmpty()) {
			return ClassId.getId(nota, idNota);
		} else {
			return null;
		}
	}

	public static BigDecimal getTotalMercadoriasNfc(NotaFiscalConsumidor nota) {
		// Sums item totals starting from zero; an empty item list yields BigDecimal.ZERO. The
		// three sums below work the same way, and a null item total makes add throw.
		BigDecimal valor = BigDecimal.ZERO;

		for (ItemNotaFiscalConsumidor item : nota.getItensNotaFiscalConsumidor()) {
			valor = valor.add(item.getValorTotal());
		}

		return valor;
	}

	public static BigDecimal getTotalMercadorias(NotaFiscal nota) {
		BigDecimal valor = BigDecimal.ZERO;

		for (ItemNotaFiscal item : nota.getItensNotaFiscal()) {
			valor = valor.add(item.getValorTotal());
		}

		return valor;
	}

	public static BigDecimal getTotalMercadoriasNotaEntrada(NotaFiscalEntrada nota) {
		BigDecimal valor = BigDecimal.ZERO;

		for (ItemNotaFiscalEntrada item : nota.getItensNotaFiscalEntrada()) {
			valor = valor.add(item.getValorTotal());
		}

		return valor;
	}

	public static BigDecimal getTotalMercadoriasSAT(CupomFiscal cupom) {
		BigDecimal valor = BigDecimal.ZERO;

		for (ItemCupomFiscal item : cupom.getItensCupomFiscal()) {
			valor = valor.add(item.getValorTotal());
		}

		return valor;
	}

	/**
	 * Returns 1 when the note counts as issued by a third party, otherwise 0. For example, a note
	 * whose model maps to "1B" with series 891 returns 1 immediately.
	 */
	public static Integer getIndicadorEmitente(NotaFiscal nota) {

		// modelo 1B com série entre 890 e 899 conta como emissão de terceiros
		try {
			NotaFiscal nf = nota;
			// The series is parsed from its text form. A non-numeric value, or any null along the
			// chain, is caught and logged, and the method falls through to the entry check.
			int serie = Integer.parseInt(nf.getNotaFiscalId().getSerie().toString());
			if (getCodigoModelo(nf.getModelo()).equals("1B") && serie >= 890 && serie <= 899) {
				return 1;
			}
		} catch (Exception e) {
			log.error("Erro processar os dados após a emissão da nota.", e);
		}

		if (nota.isEntrada()) {
			// Outside the try block: an entry note whose issuer CPF/CNPJ differs from the
			// logged-in company's returns 1. A null issuer document here throws.
			if (!nota.getEmitente().getCpfCnpj().equals(EmpresaHelper.getEmpresaLogada().getCliFor().getCpfCnpj())) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Verifica se o objeto é uma das espécies conforme parametrizado.
	 * 
	 * @param nota
	 *            o objeto deve ter um atributo 'especie' para verificação.
	 * @param listaEspecie
	 * @return
	 */
	public static boolean isEspecie(Object nota, EspecieSped... listaEspecie) {
		// A missing "especie" field yields null, and no species name equals null, so the result is
		// false.
		return isEspecie(SpedHelper.<String> getValue(nota, "especie"), listaEspecie);
	}

	public static boolean isEspecie(NotaFiscal nota, EspecieSped... listaEspecie) {
		return isEspecie(nota.getModelo(), listaEspecie);
	}

	/**
	 * Verifica se a espécie da nota é uma das espécies conforme parametrizado.
	 * 
	 * @param especieNota
	 *            nome da espécie
	 * @param listaEspecie
	 *            o enum com os nomes da espécie
	 * @return
	 */
	public static boolean isEspecie(String especieNota, EspecieSped... listaEspecie) {

		// Scans every name of every listed species and returns true on the first exact match.
		// Empty varargs return false.
		for (EspecieSped especieSped : listaEspecie) {

			for (String especie : especieSped.getListaEspecie()) {

				if (especie.equals(especieNota)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean emissãoPropriaCte(Cte cte) {
		Empresa emp = EmpresaHelper.getEmpresaLogada();
		// Objects.equals does not throw when either id is null.
		if (Objects.equals(cte.getEmitente().getId(), emp.getCliFor().getId())) {
			return true;
		}

		return false;
	}

	public static BigDecimal getValorItem(Produto produto) {
		return produto.getValorUnitarioComercial();
	}

	/**
	 * Returns null when the element is null, when the reflective read gives null, or when anything
	 * throws, including a missing field. The cast uses the value's own runtime class, so it cannot
	 * fail here. A type mismatch with T surfaces as ClassCastException at the caller's assignment.
	 */
	public static <T> T getValue(Object element, String variable) {
		try {
			if (element == null) {
				return null;
			}
			Object value = ReflectionHelper.getValue(element, variable);
			if (value == null) {
				return null;
			}

			return (T) value.getClass().cast(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static BigDecimal arredondarBaixo(BigDecimal valor) {
		// Truncates toward zero at two decimals: 10.339 becomes 10.33 and -1.555 becomes -1.55.
		return valor == null ? null : valor.setScale(2, RoundingMode.DOWN);
	}

	public static boolean isNotaFiscalEletronica(NotaFiscal nota) {
		// A null model throws NullPointerException; the same holds for the "65" check below.
		if (nota.getModelo().equals("55")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNotaFiscalConsumidor(NotaFiscalConsumidor nfc) {
		if (nfc.getModelo().equals("65")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNotaFiscalEntrada(NotaFiscalEntrada nf) {
		// Returns true for any non-null note, whatever its content.
		if (nf != null) {
			return true;
		} else {
			return false;
		}
	}

	public static BigDecimal getValorTotalDuplicatas(List<DuplicataNota> dns) {
		BigDecimal valorTotal = BigDecimal.ZERO;
		// Empty list gives zero; a null installment value makes add throw.
		for (DuplicataNota dn : dns) {
			valorTotal = valorTotal.add(dn.getValor());
		}
		return valorTotal;
	}

	/**
	 * Direito a apropriação de crédito.
	 * 
	 * @return true para o regime lucro real.
	 */
	public static boolean isDireitoApropriacaoCredito() {
		return isLucroReal();
	}

	public static RegimeTributario getRegimeTributarioEmpresa() {
		ParametrosEmpresa parametro = EmpresaHelper.getParametrosEmpresaLogada();
		// Returns null when the logged-in company has no parameters, which isLucroReal then treats
		// as false.
		return parametro == null ? null : parametro.getRegimeTributario();
	}

	public static boolean isLucroReal() {
		RegimeTributario regime = getRegimeTributarioEmpresa();
		return regime == null ? false : regime.isLucroReal();
	}

	public static boolean isPerfilA() {
		return true;
	}

	public static boolean isPerfilB() {
		return true;
	}

}
