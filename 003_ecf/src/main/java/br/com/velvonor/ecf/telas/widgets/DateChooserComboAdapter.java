package br.com.velvonor.ecf.telas.widgets;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.PeriodoGerenciamentoEnum;

import com.ibm.icu.util.Calendar;

import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.datechooser.DateChooserTheme;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/***
 * Adaptador para o widget DateChooserCombo. Este Adaptador acrescenta algumas facilidades, como o tema CLASSIC
 * e a data inicial definida por tipo.
 * Também é possivel realizar o bind com um campo Date.
 * 
 *
 */
public class DateChooserComboAdapter extends DateChooserCombo {

	/***
	 * Enumeração responsável por facilitar a marcação de data, de acordo com alguns parâmetros definidos no próprio ENUM.
	 *
	 */
	public enum TipoDateChooser{
		INICIO, // representa o primeiro dia do mês
		FIM, // representa o ultimo dia do mês
		INICIO_SEMANA, // representa o primeiro dia da semana
		FIM_SEMANA, // representa o último dia da semana
		HOJE; // Representa a data atual.
		
		/**
		 * Each call reads the current date, so the value depends on when the widget is built, not
		 * when the enum loads.
		 */
		public Date getDate(){
			switch (this) {
				case INICIO:
					return DateHelper.getPrimeiroDiaMes(new Date());
				case FIM:
					return DateHelper.getUltimoDiaMes(new Date());
				case INICIO_SEMANA:
					return DateHelper.getPrimeiroDiaSemana(new Date());
				case FIM_SEMANA:
					return DateHelper.getUltimoDiaSemana(new Date());
				case HOJE:
					return new Date();
			}
			
			// Unreachable while every constant has a case; a new constant without a case makes
			// this return null.
			return null;	
		}
		
		
	}
	
	/***
	 * Coloca estilo BORDER, com a data de hoje.
	 * 
	 * @param parent
	 */
	public DateChooserComboAdapter(Composite parent){
		// The one-argument constructor ends in the full constructor with SWT.BORDER and a null
		// tipo, so the field starts on the current date.
		this(parent,(TipoDateChooser)null);
		setTheme(DateChooserTheme.CLASSIC);

	}
	/***
	 * Coloca um estilo desejado, mas Data de Hoje.
	 * 
	 * @param parent
	 * @param style
	 */
	public DateChooserComboAdapter(Composite parent, int style){
		this(parent,style,(TipoDateChooser)null,(Date)null);
		setTheme(DateChooserTheme.CLASSIC);

	}
	
	/***
	 * Coloca estilo BORDER, mas com uma data definida pelo tipo.
	 * 
	 * @param parent
	 * @param tipo
	 */
	public DateChooserComboAdapter(Composite parent, TipoDateChooser tipo){
		this(parent,SWT.BORDER,tipo,(Date)null);
		setTheme(DateChooserTheme.CLASSIC);

	}
	

	/***
	 * Coloca estilo BORDER, mas com uma data definida pelo tipo e um DateFormatter definido
	 * 
	 * @param parent
	 * @param tipo
	 * @param dateFormatter
	 */
	public DateChooserComboAdapter(Composite parent, TipoDateChooser tipo, DateFormatter dateFormatter){
		this(parent,SWT.BORDER,tipo,(Date)null);
		setFormatter(dateFormatter);
		setTheme(DateChooserTheme.CLASSIC);
	}
	
	/***
	 * O widget é formatado com o campo definido, de acordo com etilo passado.
	 * @param parent
	 * @param dataBind
	 */
	public DateChooserComboAdapter(Composite parent, int style, Date dataBind){
		this(parent,style,(TipoDateChooser)null,dataBind);
		setTheme(DateChooserTheme.CLASSIC);
	}

	/***
	 * O widget é formatado com o campo definido pelo parâmetro TipoDateChooser, de acordo com etilo passado.
	 * 
	 * @param parent
	 * @param style
	 * @param tipo
	 */
	public DateChooserComboAdapter(Composite parent, int style, TipoDateChooser tipo){
		this(parent,style,tipo,(Date)null);
		setTheme(DateChooserTheme.CLASSIC);
	}
	
	/***
	 * Estilo BORDER, definindo o tipo de TipoDateChooser escolhido e 
	 * também podendo realizar um bind.
	 * 
	 * @param parent
	 * @param tipo
	 * @param dataBind
	 */
	public DateChooserComboAdapter(Composite parent, TipoDateChooser tipo, Date dataBind){
		this(parent,SWT.BORDER,tipo,dataBind);
		setTheme(DateChooserTheme.CLASSIC);
	}
	
	/***
	 * Permite customizar toda a instância do widget DateChooser
	 * 
	 * @param style
	 * @param tipo
	 * @param dataBind
	 */
	public DateChooserComboAdapter(Composite parent, int style, TipoDateChooser tipo, Date dataBind){
		super(parent, style);
		setTheme(DateChooserTheme.CLASSIC);
		// An explicit date wins over the tipo; with neither, the current time is used, so the
		// value is never left empty.
		if(dataBind!=null){
			setValue(dataBind);
		}else{
			setValue(tipo!=null?tipo.getDate():Calendar.getInstance().getTime());
		}
	}
	
	/**
	 * The starting date follows the logged company's management period: DIARIO gives today for
	 * both ends, SEMANAL the first or last day of the week, and anything else the first or last
	 * day of the month, with inicio choosing the start.
	 */
	public DateChooserComboAdapter(Composite parent, int style, boolean inicio) {
		super(parent, style);
		setTheme(DateChooserTheme.CLASSIC);
		
		// Fails with an exception if no company preference is loaded or the period is null.
		PeriodoGerenciamentoEnum periodo = PreferenciaHelper.getPreferenciaEmpresaLogada().getPeriodoGerenciamento();
		
		if(periodo.equals(PeriodoGerenciamentoEnum.DIARIO)){
			setValue(TipoDateChooser.HOJE.getDate());
		}else if(periodo.equals(PeriodoGerenciamentoEnum.SEMANAL) && inicio){
			setValue(TipoDateChooser.INICIO_SEMANA.getDate());
		}else if(periodo.equals(PeriodoGerenciamentoEnum.SEMANAL) && !inicio){
			setValue(TipoDateChooser.FIM_SEMANA.getDate());
		}else if(periodo.equals(PeriodoGerenciamentoEnum.MENSAL) && inicio){
			setValue(TipoDateChooser.INICIO.getDate());
		}else{
			setValue(TipoDateChooser.FIM.getDate());
		}
	}
	
	// DE ACORDO COM A PREFERENCIA DA EMPRESA LOGADA, SETA A DATA INICIAL OU FINAL
	// TRUE INICIO
	// FALSE FIM.
	
	
	@Override
	public Text getControl() {
		// Exposes the inner text field so callers can attach listeners or bindings to it directly.
		return text;
	}

}
