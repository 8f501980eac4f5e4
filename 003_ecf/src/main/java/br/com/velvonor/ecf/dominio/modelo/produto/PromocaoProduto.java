/*
 * JPA entity describing a discount on one Produto: a validity date range, optional daily hours,
 * the week days it applies on, the discount as a percentage or a value, and a minimum-quantity
 * rule. New instances start active and percentage-based, with zero percent, quantity type IGUAL,
 * an empty embedded Log and the Empresa from EmpresaHelper.getEmpresaLogada(). The two description
 * methods read these fields to build display text and change no state.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class PromocaoProduto implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Defaults to true, so a freshly created promotion counts as active until setAtivo(false) is
	 * called.
	 */
	private boolean ativo = true;

	/**
	 * Starts at zero, while descontoValor starts null. getPromocaoDescricao treats a null in
	 * either field as zero.
	 */
	private BigDecimal descontoPerc = BigDecimal.ZERO;

	private BigDecimal descontoValor;

	private boolean domingo;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * When false, getPeriodoDescricao leaves inicioHorario and terminoHorario out of the text.
	 */
	private boolean horariosDiferenciados;

	/**
	 * Stored as free text and appended unchanged; no parsing or format check happens here.
	 */
	private String inicioHorario;

	/**
	 * TemporalType.DATE keeps only the calendar date in the column, so any time of day set here is
	 * lost after a reload.
	 */
	@Temporal(TemporalType.DATE)
	private Date inicioVigencia;

	@Embedded
	private Log log = new Log();

	private BigDecimal precoFinal;

	@ManyToOne
	private Produto produto;

	private BigDecimal quantidadeMinima;

	/**
	 * Stored by constant name (EnumType.STRING), so renaming a constant breaks rows already saved.
	 * Its descricao feeds getPromocaoDescricao.
	 */
	@Enumerated(EnumType.STRING)
	private QuantidadePromocaoEnum quantidadeTipo = QuantidadePromocaoEnum.IGUAL;

	private boolean quartaFeira;

	private boolean quintaFeira;

	private boolean sabado;

	private boolean segundaFeira;

	private boolean sextaFeira;

	private boolean tercaFeira;

	private String terminoHorario;

	@Temporal(TemporalType.DATE)
	private Date terminoVigencia;

	@Enumerated(EnumType.STRING)
	private TipoDescontoEnum tipoDesconto = TipoDescontoEnum.PERCENTUAL;

	private BigDecimal valorPromocional;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public BigDecimal getDescontoPerc() {
		return descontoPerc;
	}

	public void setDescontoPerc(BigDecimal descontoPerc) {
		this.descontoPerc = descontoPerc;
	}

	public BigDecimal getDescontoValor() {
		return descontoValor;
	}

	public void setDescontoValor(BigDecimal descontoValor) {
		this.descontoValor = descontoValor;
	}

	public boolean getDomingo() {
		return domingo;
	}

	public void setDomingo(boolean domingo) {
		this.domingo = domingo;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean getHorariosDiferenciados() {
		return horariosDiferenciados;
	}

	public void setHorariosDiferenciados(boolean horariosDiferenciados) {
		this.horariosDiferenciados = horariosDiferenciados;
	}

	public String getInicioHorario() {
		return inicioHorario;
	}

	public void setInicioHorario(String inicioHorario) {
		this.inicioHorario = inicioHorario;
	}

	public Date getInicioVigencia() {
		return inicioVigencia;
	}

	public void setInicioVigencia(Date inicioVigencia) {
		this.inicioVigencia = inicioVigencia;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public BigDecimal getPrecoFinal() {
		return precoFinal;
	}

	public void setPrecoFinal(BigDecimal precoFinal) {
		this.precoFinal = precoFinal;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getQuantidadeMinima() {
		return quantidadeMinima;
	}

	public void setQuantidadeMinima(BigDecimal quantidadeMinima) {
		this.quantidadeMinima = quantidadeMinima;
	}

	public QuantidadePromocaoEnum getQuantidadeTipo() {
		return quantidadeTipo;
	}

	public void setQuantidadeTipo(QuantidadePromocaoEnum quantidadeTipo) {
		this.quantidadeTipo = quantidadeTipo;
	}

	public boolean getQuartaFeira() {
		return quartaFeira;
	}

	public void setQuartaFeira(boolean quartaFeira) {
		this.quartaFeira = quartaFeira;
	}

	public boolean getQuintaFeira() {
		return quintaFeira;
	}

	public void setQuintaFeira(boolean quintaFeira) {
		this.quintaFeira = quintaFeira;
	}

	public boolean getSabado() {
		return sabado;
	}

	public void setSabado(boolean sabado) {
		this.sabado = sabado;
	}

	public boolean getSegundaFeira() {
		return segundaFeira;
	}

	public void setSegundaFeira(boolean segundaFeira) {
		this.segundaFeira = segundaFeira;
	}

	public boolean getSextaFeira() {
		return sextaFeira;
	}

	public void setSextaFeira(boolean sextaFeira) {
		this.sextaFeira = sextaFeira;
	}

	public boolean getTercaFeira() {
		return tercaFeira;
	}

	public void setTercaFeira(boolean tercaFeira) {
		this.tercaFeira = tercaFeira;
	}

	public String getTerminoHorario() {
		return terminoHorario;
	}

	public void setTerminoHorario(String terminoHorario) {
		this.terminoHorario = terminoHorario;
	}

	public Date getTerminoVigencia() {
		return terminoVigencia;
	}

	public void setTerminoVigencia(Date terminoVigencia) {
		this.terminoVigencia = terminoVigencia;
	}

	public TipoDescontoEnum getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(TipoDescontoEnum tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public BigDecimal getValorPromocional() {
		return valorPromocional;
	}

	public void setValorPromocional(BigDecimal valorPromocional) {
		this.valorPromocional = valorPromocional;
	}

	/**
	 * The dates the promotion runs between and, when it has them, its hours and week days.
	 */
	public String getPeriodoDescricao() {
		// A new SimpleDateFormat is created on each call because that class is not thread-safe.
		// Output uses dd/MM/yyyy.
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		StringBuilder periodo = new StringBuilder();
		// A null end of the range prints as empty text. For example, with only the start set, the
		// result ends in " a ".
		periodo.append(inicioVigencia == null ? "" : formato.format(inicioVigencia)).append(" a ").append(terminoVigencia == null ? "" : formato.format(terminoVigencia));
		if (horariosDiferenciados) {
			// If horariosDiferenciados is set and an hour is null, StringBuilder appends the text
			// "null".
			periodo.append(", das ").append(inicioHorario).append(" às ").append(terminoHorario);
		}
		StringBuilder dias = new StringBuilder();
		// nomes and marcados must stay in the same order, Sunday first, because index i pairs each
		// label with its flag.
		String[] nomes = { "dom", "seg", "ter", "qua", "qui", "sex", "sáb" };
		boolean[] marcados = { domingo, segundaFeira, tercaFeira, quartaFeira, quintaFeira, sextaFeira, sabado };
		for (int i = 0; i < nomes.length; i++) {
			if (marcados[i]) {
				// The separator is added only after the first chosen day. For example,
				// segundaFeira and sextaFeira set gives "seg, sex".
				dias.append(dias.length() == 0 ? "" : ", ").append(nomes[i]);
			}
		}
		// When no day is set, the parentheses are left out entirely.
		if (dias.length() > 0) {
			periodo.append(" (").append(dias).append(")");
		}
		return periodo.toString();
	}

	/**
	 * The discount and the quantity it applies from.
	 */
	public String getPromocaoDescricao() {
		StringBuilder descricao = new StringBuilder();
		// Any tipoDesconto other than PERCENTUAL, including null, falls through to the value
		// branch.
		if (TipoDescontoEnum.PERCENTUAL.equals(tipoDesconto)) {
			// stripTrailingZeros followed by toPlainString turns 10.00 into "10" and 12.50 into
			// "12.5", without exponent notation.
			descricao.append(descontoPerc == null ? "0" : descontoPerc.stripTrailingZeros().toPlainString()).append("% de desconto");
		} else {
			// NumberFormat.getCurrencyInstance() uses the JVM's default locale, so the currency
			// symbol and separators depend on where the code runs.
			descricao.append(NumberFormat.getCurrencyInstance().format(descontoValor == null ? BigDecimal.ZERO : descontoValor)).append(" de desconto");
		}
		// Both fields must be set for the quantity clause to appear. For example, APARTIR with 3
		// appends ", quantidade a partir de 3".
		if (quantidadeMinima != null && quantidadeTipo != null) {
			descricao.append(", quantidade ").append(quantidadeTipo.getDescricao().toLowerCase()).append(" ").append(quantidadeMinima.stripTrailingZeros().toPlainString());
		}
		return descricao.toString();
	}
}
