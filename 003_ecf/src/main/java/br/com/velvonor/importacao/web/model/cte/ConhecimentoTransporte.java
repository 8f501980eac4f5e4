package br.com.velvonor.importacao.web.model.cte;

/**
 * Conhecimento de transporte (CT-e) como documento da importação; indica o tipo de documento
 * (CT-e) nas preferências financeiras.
 */
public class ConhecimentoTransporte {
}
