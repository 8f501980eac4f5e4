select v.origem, v.forma, count(distinct v.documento) as quantidade, sum(v.valor) as valor
from (select 'Auxiliar de venda' as origem, av.id as documento, av.empresa_id, av.datavenda as data, fp.forma, fp.valor
 from ecf.auxiliarvenda av join ecf.formapagamentoauxiliarvenda fp on fp.auxiliarvenda_id = av.id where not coalesce(av.cancelada, false)
union all
select 'NFC-e', n.id, n.empresa_id, n.dataemissao, fp.forma, fp.valor
 from notafiscal.notafiscalconsumidor n join notafiscal.formapagamentonfc fp on fp.notafiscalconsumidor_id = n.id where n.codigoretorno in ('100', '150')
union all
select 'CF-e SAT', c.id, c.empresa_id, c.dataemissao, fp.forma, fp.valor
 from ecf.cupomfiscal c join ecf.formapagamentocupomfiscal fp on fp.cupomfiscal_id = c.id where c.codigoretornosat = '06000'
union all
select case when a.ordemservico_id is not null then 'Ordem de serviço' else 'Auxiliar de serviço' end, a.id, a.empresa_id, a.dataemissao, fp.forma, fp.valor
 from notafiscal.auxiliarservico a join notafiscal.formapagamentoauxiliarservico fp on fp.auxiliarservico_id = a.id where a.status = 'NORMAL'
union all
select 'NFS-e', n.id, n.empresa_id, n.dataemissaorps, fp.forma, fp.valor
 from notafiscal.notafiscalservico n join notafiscal.formapagamentonfs fp on fp.notafiscalservico_id = n.id where n.statusrps = 'NORMAL'
union all
select 'Troca/devolução', d.id, d.empresa_id, d.datadevolucao, fp.forma, fp.valor
 from devolucaotrocaproduto d join formapagamentodevolucaoproduto fp on fp.devolucaoproduto_id = d.id where not coalesce(d.cancelada, false)
) v
where v.empresa_id = $P{EMPRESA} and v.data between $P!{DATA_INICIAL} and $P!{DATA_FINAL}
group by 1, 2
order by 1, 2
