select case when coalesce(m.auxiliarvenda_id, cp.auxiliarvenda_id) is not null then 'Auxiliar de venda'
  when coalesce(m.notaconsumidor_id, cp.notafiscalconsumidor_id) is not null then 'NFC-e'
  when coalesce(m.cupomfiscal_id, cp.cupomfiscal_id) is not null then 'CF-e SAT' when coalesce(m.ordemservico_id, cp.ordemservico_id) is not null then 'Ordem de serviço'
  when coalesce(m.auxiliarservico_id, cp.auxiliarservico_id) is not null then 'Auxiliar de serviço' when coalesce(m.nfs_id, cp.notafiscalservico_id) is not null then 'NFS-e'
  when coalesce(m.devolucaotrocaproduto_id, cp.devolucaotroca_id) is not null then 'Troca/devolução' else 'Outras vendas' end as origem,
 m.formapagamento as forma, count(*) filter (where m.status = 'V') as quantidade, sum(case when m.status = 'TR' then -m.valor else m.valor end) as valor
from movimentacaocaixa m
join caixa c on c.id = m.caixa_id
left join contapagarreceber cp on cp.id = m.contapagarreceber_id
where (m.status = 'V' or m.status = 'TR' and m.tipomovimentacao = 'S') and c.empresa_id = $P{EMPRESA}
 and cast(m.caixa_id as varchar) = any(string_to_array(replace($P{listaCaixas}, ' ', ''), ','))
 and m.datamovimentacao between $P!{DATA_INICIAL} and $P!{DATA_FINAL}
group by 1, 2
order by 1, 2
