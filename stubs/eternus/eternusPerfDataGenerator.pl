# Stand-in for the Eternus storage system: eternusPerfDataGenerator.pl IP turns the device's PMCC monitoring on and
# gathers one timestamped sample of its performance counters into the probe's PerfRaw folder.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use EternusDevice;

my ($ip) = @ARGV;
my $device = EternusDevice::answering_device($ip);
EternusDevice::set_pmcc($ip, 'ON');
my $time = EternusDevice::time_stamp('%Y%m%d%H%M%S');
EternusDevice::write_file(EternusDevice::probe_folder($ip) . "/PerfRaw/$time.txt", map { "$time $_" } @{$device->{Perf}});
